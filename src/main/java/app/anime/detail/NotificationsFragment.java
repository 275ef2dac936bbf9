/*
 * Shows notifications in a RecyclerView, either one entry built from the fragment's arguments or
 * every Episode2 row stored in a local SQLite database read through Cupboard. onCreateView reads
 * preferences and applies theme colors and an optional background image. onResume then loads the
 * list, or, after a trip to the settings screen, reapplies only the styles whose preferences
 * changed. Tapping an item opens MainActivity and finishes the host activity, while the delete
 * action removes the row and rebuilds the adapter from a fresh query. The static database handle
 * is shared by all instances and is reopened on each load of the stored list.
 */
package app.anime.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.SettingsActivity;
import aplicaciones.paleta.legionanime.adapters.NotificationAdapter;
import aplicaciones.paleta.legionanime.models.Episode2;

import e.a.a.database.DatabaseHelper;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

public class NotificationsFragment extends Fragment implements NotificationAdapter.ItemActionListener {

    private View rootView;
    /**
     * Raw argument strings; the numeric ones are parsed into kind, episodeId and animeId.
     */
    private String titleText = "", messageText = "", episodeIdText = "", animeIdText, kindText = "";
    /**
     * prefsVersion caches the separation-screen preference so applyPendingChanges can tell when it
     * changed.
     */
    private int kind = 0, episodeId = 0, animeId = 0, prefsVersion = 0;
    private RecyclerView.LayoutManager layoutManager;
    private NotificationAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * showDefaultList stays true while the list comes from arguments. needsRefresh marks a trip to
     * settings, so onResume restyles instead of reloading.
     */
    private boolean showDefaultList = true, needsRefresh = false;
    private Button quitButton;
    /**
     * Five theme colors, where index i-1 holds preference slot i: index 0 is the background, 2 the
     * quit button background and 3 its text.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    private int backgroundType = 0;
    private Context context;
    private String backgroundPath = "";
    private boolean sortAscending = true;
    private AppPreferences prefs;
    private AdManager recyclerHelper;
    ArrayList<Episode2> notifications;
    /**
     * Static, so one handle is shared across instances; it is closed and reopened before each load
     * from the database.
     */
    static SQLiteDatabase database;

    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @SuppressLint({"CutPasteId", "SetTextI18n"}) @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.order_and_paint, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item){
        try{
            // Cleared on every selection, so only the paint item leaves it true for the next
            // onResume.
            needsRefresh = false;
            switch(item.getItemId()){
                case R.id.paint:
                    needsRefresh = true;
                    Intent camino = new Intent (getActivity(), SettingsActivity.class);
                    camino.putExtra("section", 13);
                    Objects.requireNonNull(getActivity()).startActivity(camino);
                    return true;
                case R.id.order:
                    // The new order is saved to preferences before the list is rebuilt.
                    sortAscending = !sortAscending;
                    prefs.setOrderNotif(context,sortAscending);
                    loadNotifications();
                    break;
            }
        } catch(Exception e){}
        return super.onOptionsItemSelected(item);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        rootView = v;
        context = getContext();
        prefs = new AppPreferences();
        recyclerHelper = new AdManager(context);
        // These values are a snapshot; applyPendingChanges compares them with the current
        // preferences to detect changes.
        sortAscending =  prefs.isOrderNotif(context);
        backgroundType = prefs.getGeneralImg(context);
        backgroundPath = prefs.getLastImage(context);
        // initViews must run first, because applyStyle reads colors and touches quitButton and
        // recyclerView.
        initViews(rootView);
        applyStyle(0, true);
        recyclerHelper.applyTopMargin(recyclerView,1,false);
        prefsVersion = prefs.getSeparationScreen(context);
        // Quit ends the whole host activity, not just this fragment.
        quitButton.setOnClickListener(v1 -> Objects.requireNonNull(getActivity()).finish());
        return v;
    }

    private void initViews(View v){
        quitButton = v.findViewById(R.id.bn_quit);
        recyclerView = v.findViewById(R.id.rv_notifications_list);
        recyclerHelper.applyTopMargin(recyclerView,1,false);
        colors.clear();
        // Reads slots 1 to 5, passing 9 as the second argument of each lookup.
        for(int i = 1; i < 6; i++){ colors.add(prefs.getThemeColorPref(context,i,9)); }
        prefsVersion = prefs.getSeparationScreen(context);
    }

    /**
     * x counts changes that need a restyle: colors at index 0, 2 or 3, or a changed background.
     * dialogs is set by a changed color at any index except 2 and makes the adapter recolor. If
     * only slot 3 (index 2) changed, x is 1 and dialogs is false, so only applyStyle runs. If only
     * slot 2 (index 1) changed, x is 0 and only the adapter refreshes.
     */
    private void applyPendingChanges(){
        if(needsRefresh){
            int x = 0;
            boolean dialogs = false;
            for(int i = 1; i < 6; i++){
                if(colors.get(i-1) != prefs.getThemeColorPref(context,i,9)){
                    colors.set(i-1,prefs.getThemeColorPref(context,i,9));
                    if(i-1 == 0 || i-1 == 2 || i-1 == 3){x++;}
                    if(i-1 != 2) dialogs = true;
                }
            }
            // The image path is compared only when the type is unchanged and equals 1. A change of
            // type counts as one change on its own.
            if(backgroundType == prefs.getGeneralImg(context)){
                if(backgroundType == 1) if(backgroundType == prefs.getGeneralImg(context)){
                    if(!backgroundPath.equals(prefs.getLastImage(context))) x++;
                }
            } else x++;
            // Mode 1 also restores default colors for slots reset to -999999.
            if(x>0) applyStyle(1,false);
            if(prefsVersion != prefs.getSeparationScreen(context)){
                prefsVersion = prefs.getSeparationScreen(context);
                // The margin is recomputed only when the separation preference has changed.
                recyclerHelper.applyTopMargin(recyclerView,1,true);
            }
            if(dialogs) {
                adapter.applyThemeColors();
                adapter.notifyDataSetChanged();
            }
        }
        // Cleared in every case, so the next onResume reloads the list.
        needsRefresh = false;
    }

    /**
     * Numeric arguments that are missing or empty keep the field's previous value, initially 0. A
     * non-numeric value throws, which ends the load inside the caller's catch.
     */
    private void loadNotifications(){
        Bundle extras = getArguments();
        if(extras != null){
            titleText = extras.getString("title");
            messageText = extras.getString("msg");
            kindText = extras.getString("kind");
            if(!TextUtils.isEmpty(kindText)) kind = Integer.parseInt(kindText);
            episodeIdText = extras.getString("id_ep");
            if(!TextUtils.isEmpty(episodeIdText)) episodeId = Integer.parseInt(episodeIdText);
            animeIdText = extras.getString("id_anime");
            if(!TextUtils.isEmpty(animeIdText)) animeId = Integer.parseInt(animeIdText);
            List<Episode2> list = new ArrayList<>();
            list.add(new Episode2(episodeId,titleText,messageText,kind,animeId));
            recyclerView.setNestedScrollingEnabled(false);
            adapter = new NotificationAdapter(this, context, list);
            recyclerView.setAdapter(adapter);
        } else{
            // With no arguments the stored list is shown, and the quit button is hidden.
            showDefaultList = false;
            quitButton.setVisibility(View.GONE);
            // Any earlier handle is closed before a new one replaces it.
            if(database != null && database.isOpen()) database.close();
            DatabaseHelper notif = new DatabaseHelper(context);
            // The helper's upgrade step from 1 to 2 runs on each load before the handle is taken.
            notif.onUpgrade(notif.getWritableDatabase(),1,2);
            database = notif.getWritableDatabase();
            loadTitles();
            recyclerView.setNestedScrollingEnabled(false);
            // An empty table yields a single placeholder entry with id 0 and kind 99.
            if(notifications == null || notifications.size() == 0){
                notifications = new ArrayList<>();
                notifications.add(new Episode2(0,"Bienvenido","Aún no tienes notificaciones nuevas en tu dispositivo,puedes activar o desactivarlas desde icono configuración.\n\nPara notificaciones de nuevos episodios marcar serie como favorito y tener correcta instalación de Google Play Services ",99,0));
            }
            adapter = new NotificationAdapter(this, context, notifications);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Mode 0, used at startup, applies only customized colors. Mode 1 also resets slots marked
     * -999999 to their default resources. The layout manager is recreated on every call.
     */
    private void applyStyle(int mode, boolean init){
        try{
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            RelativeLayout generalBg = rootView.findViewById(R.id.general_bg);
            // -999999 marks a color the user has not customized
            if(colors.get(0) != -999999){generalBg.setBackgroundColor(colors.get(0));}
            else if(mode == 1 && colors.get(0) == -999999) generalBg.setBackgroundColor(getResources().getColor(R.color.color_gray_alto));
            if(colors.get(2) != -999999) quitButton.setBackgroundColor(colors.get(2));
            else if(mode == 1 && colors.get(2) == -999999) quitButton.setBackgroundColor(getResources().getColor(R.color.colorPurpleHeart));
            if(colors.get(3) != -999999) quitButton.setTextColor(colors.get(3));
            else if(mode == 1 && colors.get(3) == -999999) quitButton.setTextColor(getResources().getColor(R.color.colorWhite));
            // The image is decoded only when the type is 1 and the path is non-empty; otherwise
            // the background color from slot 0 stays.
            backgroundType = prefs.getGeneralImg(context);
            if(backgroundType == 1){
                backgroundPath = prefs.getLastImage(context);
                if(!TextUtils.isEmpty(backgroundPath)){
                    Bitmap bitmap = new AppUtils(context).decodeBitmap(backgroundPath);
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    generalBg.setBackground(drawable);
                }
            }
        } catch (Exception e){}
    }

    @Override public void onResume(){
        super.onResume();
        try{
            // Reloading is skipped when returning from settings. applyPendingChanges then clears
            // the flag.
            if(!needsRefresh) loadNotifications();
            applyPendingChanges();
        } catch(Exception e){}
    }

    /**
     * Queries all Episode2 rows in ascending _id order and replaces notifications. It returns
     * their titles in the same order.
     */
    public ArrayList<String> loadTitles(){
        DatabaseCompartment.QueryBuilder<Episode2> query = CupboardFactory.cupboard().withDatabase(database).query(Episode2.class);
        query.orderBy("_id");
        // The cast holds because toList builds an ArrayList.
        notifications = (ArrayList<Episode2>) toList(query.query());
        ArrayList <String> names = new ArrayList<>();
        for(Episode2 episode : notifications){
            names.add(episode.getTitle());
        }
        return names;
    }

    /**
     * Drains the iterable into a new list and then closes it, so the query's cursor is released
     * before the list is used.
     */
    private static List<Episode2> toList(QueryResultIterable<Episode2> query) {
        List<Episode2> episodes = new ArrayList<>();
        for (Episode2 episode : query) { episodes.add(episode); }
        query.close();
        return episodes;
    }

    /**
     * Mode 1 opens the item and mode 2 deletes it; other modes do nothing.
     */
    @Override public void onItemAction(NotificationAdapter.NotificationViewHolder holder, Episode2 item, int mode, int position) {
        try{
            if(mode == 1){
                Intent camino = new Intent(getActivity(), MainActivity.class);
                // kind 2 opens the synopsis, anything else the video.
                if(item.getKind() != 2) camino.putExtra("goTo","video"); else camino.putExtra("goTo","synopsis");
                // For a list built from arguments, the ids parsed from the arguments are sent
                // instead of the item's own.
                if(showDefaultList){camino.putExtra("id_ep", episodeId); camino.putExtra("id_anime", animeId);}
                else {camino.putExtra("id_ep", item.getId()); camino.putExtra("id_anime", item.getId_anime());}
                startActivity(camino);
                // The host activity is finished after launching, so it does not remain behind
                // MainActivity.
                if(getActivity() != null) getActivity().finish();
            } else if(mode == 2){
                // Deletes by the row's _id, then re-queries so the list matches the table. No
                // placeholder is added here, so deleting the last row leaves an empty list.
                CupboardFactory.cupboard().withDatabase(database).delete(Episode2.class, item.get_id());
                notifications = null;
                loadTitles();
                recyclerView.setNestedScrollingEnabled(false);
                adapter = new NotificationAdapter(this, context, notifications);
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
            }
        } catch(Exception e) {}
    }
}
