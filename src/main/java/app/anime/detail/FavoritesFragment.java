/*
 * Shows the user's favorite series in a tabbed ViewPager built from a JSON string. onCreateView
 * decides whether to download fresh data, reuse the last saved JSON, or skip loading when the
 * first session option is zero. Downloads go through ApiRequestTask, whose callbacks rebuild the
 * TabsPagerAdapter through loadResults and save the JSON in AppPreferences. Searching, the filter
 * sheet opened by the floating button, and the export menu item all reuse that cached JSON.
 * Colors, layout format and background image are read at creation and re-checked in onResume only
 * after the paint item opened SettingsActivity.
 */
package app.anime.detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.SettingsActivity;
import aplicaciones.paleta.legionanime.adapters.TabsPagerAdapter;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.api.ApiRequestTask;
import app.dialog.DialogHelper;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;
import app.util.DialogFactory;
import app.util.LibraryExporter;
import app.util.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragmento de favoritos: muestra las listas en pestañas (via {@link TabsPagerAdapter}),
 * permite buscar dentro de ellas, agregar series con el dialogo de filtros
 * ({@link SearchFilterSheet}) y exportar la lista.
 *
 * Usa retainInstance para conservar la carga entre cambios de configuracion.
 */
public class FavoritesFragment extends Fragment implements
        ApiRequestTask.Callback2,
        TextView.OnEditorActionListener, View.OnClickListener,
        SearchFilterSheet.OnFilterListener {

    /**
     * Taken from getContext() in onCreateView; every preference read and Toast in the fragment
     * depends on it, so nothing that uses prefs can run before that assignment.
     */
    private Context context;
    /**
     * Assigned in onCreateOptionsMenu; onEditorAction collapses it after every search, so a search
     * before the menu exists would throw.
     */
    private MenuItem searchItem;
    /**
     * Never updated in place: onEditorAction, setupPager and loadResults each build a new adapter
     * and set it on the pager.
     */
    private TabsPagerAdapter adapter;
    // Ultimo json recibido
    private String cachedJson = "";
    private ViewPager pager;
    private FloatingActionButton fabButton;
    /**
     * Used only in onCreateView to choose between downloading and loading saved data.
     */
    private NetworkChecker networkChecker;
    /**
     * isAlternateMode() forces endpoint 15 in startFetchTask and enables the waiting toast in
     * asyncRequestStarted.
     */
    private DateChecker session;
    private TabLayout tabLayout;
    private View rootView;
    private LinearLayout separator;
    /**
     * Element 0 is parsed as an int: zero hides the floating button, skips downloading and makes
     * export use AnimeRepository instead of JSON.
     */
    ArrayList<String> options;
    /**
     * Last trimmed text from the search field; onFiltersApplied resets it to empty.
     */
    private String searchQuery;
    /**
     * Only the most recently started task is kept, so cancelTask can stop only that one.
     */
    private ApiRequestTask loadTask;
    private SearchView searchView;
    private EditText searchText;
    /**
     * Holds the last downloaded favorites JSON; while empty, search and export fall back to the
     * JSON saved under key 1 in preferences.
     */
    private String cachedQuery = "";
    // Se abrio la configuracion de apariencia desde el menu
    private boolean menuActionPending = false;
    /**
     * Theme colors for preference indexes 1 to 4, stored at positions 0 to 3; applyColors treats
     * -999999 as no configured color.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Snapshot of the format type read in bindViews; onResume compares it with the current
     * preference to detect a layout change.
     */
    private int savedLayout = 0;
    /**
     * Snapshot of the separation value; onResume reapplies the top margin only when it differs.
     */
    private int savedCount = 0;
    /**
     * Stays 0 until an ad has been requested once; saved in the instance bundle so the one-time
     * request survives recreation.
     */
    private int adsClicks = 0;
    private int mode = 0;
    /**
     * Set by the tab listener and by loadResults; value 4 blocks search and shows the watched-time
     * text.
     */
    private int tabPosition = 0;
    private TextView timeView;
    private AppPreferences prefs;
    private int savedStyle = 0;
    private String savedBackground = "";
    private AdManager adManager;


    /**
     * Static, so it is shared by every instance; onResume sets it after returning from the
     * appearance settings.
     */
    public static boolean resumeRefresh;
    /**
     * Static flag: set when fresh saved data is reused at startup, cleared by any successful
     * response, and checked in onCreateView to show the watched time.
     */
    public static boolean pendingRefresh;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as cachedQuery and adsClicks across rotations;
        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }
    @Override
    public void onStop() {

        super.onStop();
    }
    @Override
    public void onDestroy() {

        try {
            cancelTask();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

        // IME_ACTION_SEARCH covers the keyboard's search key and IME_NULL a hardware Enter; any
        // other action returns false so default handling runs.
        if (id == EditorInfo.IME_ACTION_SEARCH
                ||
                id == EditorInfo.IME_NULL
                ) {

            searchQuery = searchText.getText().toString().trim();
            // Tab 4 holds the recently seen list, which this search cannot filter, so only the
            // toast is shown there.
            if (tabPosition != 4) {
                String searchBank = cachedQuery;
                // Right after a download, cachedQuery already holds the JSON; after a start from
                // saved data it is empty and the JSON saved under key 1 is read instead.
                if (TextUtils.isEmpty(searchBank)) {
                    // Si no hay datos descargados se usa el ultimo json guardado
                    searchBank = prefs.getLastFavoriteOrSeen(context,
                            1
                    );
                }
                try {

                    if (adapter != null) {
                        adapter = null;
                    }

                    int searchType;
                    if (tabPosition == 4) {
                        searchType = 1;
                    } else {
                        searchType = 0;
                    }

                    // Stores the current tab before the adapter is replaced, so reading it back
                    // below returns the pager to the same tab.
                    prefs.setPrevOrigin(context
                            ,
                            tabPosition);

                    // The new adapter filters the same JSON with searchQuery; the pager then shows
                    // the filtered lists.
                    adapter = new TabsPagerAdapter(getChildFragmentManager()
                            , searchBank, searchType, mode, searchQuery, false);
                    pager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    int position = prefs.getPrevOrigin(context
                    );
                    pager.setCurrentItem(position);

                } catch (Exception e){
                }
            } else {

                Toast.makeText(context, "Lo sentimos la búsqueda no puede aplicar a 30 últimos vistos", Toast.LENGTH_LONG).show();
            }

            // Collapsar el searchView
            searchItem.collapseActionView();

            return true;
        }
        return false;
    }
    // Muestra el dialogo de filtros para agregar series.
    public void showAddDialog() {
        // The sheet runs in the child fragment manager under the tag dialog_fragment; the chosen
        // filters come back through onFiltersApplied, which this fragment implements.
        SearchFilterSheet sheet = new SearchFilterSheet();
        Bundle bundle = new Bundle();
        bundle.putString("from_fragment", "favorites");
        sheet.setArguments(bundle);
        sheet.show(getChildFragmentManager(), "dialog_fragment");
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Because the instance is retained, this runs again after rotation on the same object, so
        // fields from the previous view survive while views are rebound.
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Cleared on every new view so a stale download result is not mixed with the new view.
        cachedJson = "";

        rootView = view;

        context = getContext();
        networkChecker = new NetworkChecker();

        session = new DateChecker(context);

        DateChecker checker = new DateChecker(context);

        prefs = new AppPreferences();

        // A return value of 1 shows the favorites welcome dialog; any other value skips it.
        if (prefs.consumeFirstTimeFlag(context
                , 9) == 1) {
            new DialogHelper(context).showFavoritesWelcome();
        }

        // adsClicks is restored from the bundle when the fragment is recreated, keeping the
        // one-time ad rule.
        if (savedInstanceState != null) {
            adsClicks = savedInstanceState.getInt
                    ("ads_clicks");
        }
        savedStyle = prefs.getGeneralImg(context
        );
        savedBackground = prefs.getLastImage(context
        );




        // Must run before applyColors, which reads colors, fabButton, tabLayout and timeView
        // filled here.
        bindViews(view);



        fabButton.setOnClickListener(this);

        // refresh 0 applies only configured colors and leaves the layout's defaults untouched.
        applyColors(0, true);

        // Must be loaded before the parse of element 0 below and before any export.
        options = prefs.getSessionInfo(context
        );


        prefs.setCanFanImg(context
                , false);


        prefs.setCanFanImg(context
                , false);


        // Modo de carga: 0 = sin descarga, 1 = descargando, 2 = desde datos guardados
        int startMode = 2;
        // Set only in the offline branch; it makes the view load saved JSON right after the pager
        // is built.
        boolean loadFromCache = false;

        checker.isWithinPeriod(prefs.getUpdateTime(context
                , 2), 1, "dias");




        // Example paths: options[0] is "1", the device is online, and the update time is 1L or
        // older than one day, so a download starts and mode becomes 1; same but updated within a
        // day with saved data, so pendingRefresh is set and mode stays 2; offline, so saved data
        // loads with mode 0; options[0] is "0", so the button hides and mode is 0.
        if (Integer.parseInt(options.get(0)) != 0) {

            if (networkChecker.isConnected(context)) {

                if (networkChecker.isConnected(context) && (prefs.getUpdateTime(context, 2) == 1L
                        || !checker.isWithinPeriod(prefs.getUpdateTime(context, 2), 1, "dias"))) {

                    startFetchTask(8,0,null,false);
                    startMode = 1;

                } else {

                    // Si hay datos guardados se usan; si no, se descargan
                    if (!prefs.isLastFavoriteEmpty(context
                            , 1)) {

                        pendingRefresh = true;
                    } else {

                        startFetchTask(8,0,null,false);
                        startMode = 1;
                    }
                }

            } else {


                Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();

                // Sin red: cargar datos guardados
                loadFromCache = true;
                startMode = 0;
            }

        } else {
            fabButton.setVisibility(View.GONE);
            startMode = 0;
        }

        // Stored in the field so onEditorAction passes the same load mode to its adapter.
        mode = startMode;


        // Because the flag is static, a true value left by an earlier instance also triggers this.
        if (pendingRefresh) {

            // Actualiza el tiempo de lo que se ha visto
            showTimeWatched(prefs.getLastFavoriteOrSeen(context
                    , 1));
        }

        // Starts with an empty JSON adapter; the data-bearing adapter comes later from
        // loadResults, either below or in the task callback.
        setupPager(view, mode);

        // Turned back on after startup; startFetchTask turns it off again whenever a download
        // starts.
        prefs.setCanFanImg(context
                , true);



        if (loadFromCache) {


            // Prefers the JSON saved under key -1 and falls back to key 1 when that is empty.
            String loadDraft = prefs.getLastFavoriteOrSeen(context
                    , -1);

            if (TextUtils.isEmpty(loadDraft)) {

                loadDraft = prefs.getLastFavoriteOrSeen(context
                        , 1);
            }

            loadResults(loadDraft, 0, "", false);
            // Actualiza el tiempo de lo que se ha visto
            showTimeWatched(loadDraft);


        }

        return view;
    }
    private void bindViews(View view) {
        // Binds the views, wires the tabs to the pager, and takes the preference snapshots that
        // onResume compares against; prefs and context must already be set.
        fabButton = view.findViewById(R.id.fab);

        pager = view.findViewById(R.id.pager);

        // Keeps up to five pages on each side alive, so switching tabs does not rebuild their
        // fragments.
        pager.setOffscreenPageLimit(5);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setSmoothScrollingEnabled(true);

        separator = view.findViewById(R.id.ll_separation);

        // Tiempo de vista

        timeView = view.findViewById(R.id.tv_time);

        adManager = new AdManager(context);
        adManager.applyTopMargin(separator
                , 3
                , false);
        // Guarda los 4 colores configurados
        colors.clear();
        for (int i = 1; i < 5; i++) {
            colors.add(prefs.getThemeColorPref(context
                    , i, 6));
        }
        savedLayout = prefs.getFormatType(context
                , 4);

        savedCount = prefs.getSeparationScreen(context
        );
    }
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // The menu provides the search, download and paint items used below and in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.download_search_and_paint, menu);

        MenuItem downloadItem = menu.findItem(R.id.search);
        searchItem = menu.findItem(R.id.search);

        try {

            SearchManager searchManager = (SearchManager) (getActivity())
                    .getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) searchItem.getActionView();

            // The SearchView's inner text field is looked up to attach the editor listener; if any
            // step throws, the catch below leaves the later listeners unset while the menu is
            // still created.
            searchText = searchView.findViewById(io.bravovia.R.id.search_src_text);

            searchText.setOnEditorActionListener(this);
            if (null != searchManager) {
                searchView.setSearchableInfo(searchManager
                        .getSearchableInfo(getActivity().getComponentName()));
            }
            // Ajustes por default

            searchView.setIconifiedByDefault(false);

            searchView.setOnSearchClickListener(v -> {
                // Oculta los demás ítems del menú
                setOtherItemsVisible(menu, searchItem, false);
                if (searchQuery != null && !TextUtils.isEmpty(searchQuery)) {
                    // Collapse the SearchView
                    searchView.setIconified(true);

                    searchText.setText(searchQuery);
                }
            });

            // Acción al cerrar el SearchView
            searchView.setOnCloseListener(() -> {
                // Muestra los demás ítems del menú
                setOtherItemsVisible(menu, searchItem, true);
                return false;
            });

            // Returning true from both methods lets the expand or collapse go ahead while the
            // other items are hidden and restored.
            downloadItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    setOtherItemsVisible(menu,searchItem,false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    setOtherItemsVisible(menu, searchItem, true);
                    return true;
                }
            });




        } catch (Exception e) {
        }

        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Reset on every selection so only the paint item leaves it true for onResume.
        menuActionPending = false;

        switch (item.getItemId()) {
            case R.id.download:

                try {

                    // The permission request is asynchronous and the export below runs at once;
                    // the notice asks the user to repeat the option after granting.
                    requestStoragePermission(getActivity());

                    DateChecker checkDate = new DateChecker(context);
                    // The name is "Favoritos_" followed by DateChecker's current date string, so
                    // exports on different days get different names.
                    String fileName = "Favoritos_" + checkDate.getCurrentDate();

                    boolean saveSuccess;

                    LibraryExporter exporter = new LibraryExporter();
                    // A nonzero first option exports the cached or saved JSON; zero exports the
                    // local AnimeRepository instead.
                    if (Integer.parseInt(options.get(0)) != 0) {
                        String exportBank = TextUtils.isEmpty(cachedQuery)
                                ? prefs.getLastFavoriteOrSeen(context,
                                1) : cachedQuery;

                        saveSuccess = exporter.exportJson(fileName
                                ,
                                exportBank);
                    } else {
                        saveSuccess = exporter.exportRepository(fileName
                                , new AnimeRepository(context));
                    }

                    new DialogHelper(context).showSaveResult(fileName, saveSuccess);

                    // Only the first successful export per instance requests an ad; adsClicks is
                    // shared with showAdsOnce, so one request blocks the other.
                    if (adsClicks == 0 && saveSuccess) {
                        adsClicks = 1;

                        ((MainActivity) requireActivity()).showAdsIfNeeded(
                                1
                        );
                    }

                } catch (Exception e) {
                }

                return true;

            case R.id.paint:

                // Lets onResume re-check appearance preferences when returning from the settings
                // screen.
                menuActionPending = true;
                Intent intent = new Intent(getActivity(),
                        SettingsActivity.class);
                intent.putExtra("section",
                        6);
                requireActivity().startActivity(intent);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onSaveInstanceState(
            @NonNull Bundle outState) {
        // Persists the one-time ad flag across recreation; onCreateView reads it back under the
        // same key.
        outState.putInt("ads_clicks", this.adsClicks);

        super.onSaveInstanceState(outState);
    }




    private void showPermissionNotice() {

        // The notice has an empty title and a single OK button that just cancels it.
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);

        builder.setPositiveButton(R.string.ok, (dialog, id) -> dialog.cancel());

        builder.setTitle("");
        builder.setMessage("Cuando haya autorizado el permiso de descarga vuelva a oprimir la opción por favor y gracias :)");

        builder.create().show();
    }
    private void setOtherItemsVisible(Menu menu,
                                      MenuItem searchItem,
                                      boolean visible) {
        // Compares by identity, so every item except the exact searchItem instance has its
        // visibility changed.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != searchItem) {  // No oculta el ícono de búsqueda
                item.setVisible(visible);
            }
        }
    }

    /**
     * Builds an empty-JSON adapter with the given load mode and the current searchQuery, attaches
     * the tab listener, and moves to the saved tab.
     */
    public void setupPager(View view, int mode) {

        String searchHit = "";

        adapter = new TabsPagerAdapter(getChildFragmentManager(), searchHit, 0, mode, searchQuery, false);
        pager.setAdapter(adapter);

        tabLayout.setupWithViewPager(pager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This position decides whether onEditorAction allows a search.
                tabPosition = tab.getPosition();

                pager.setCurrentItem(tab.getPosition());

                // Only tab 4 shows the watched-time text; every other tab hides it.
                if (tab.getPosition() == 4) {

                    timeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        // Restores the last tab stored by onEditorAction so the pager does not always open on the
        // first tab.
        int position = prefs.getPrevOrigin(context
        );
        pager.setCurrentItem(position);

    }



    @Override
    public void onResume() {

        // Runs the checks only after the paint item opened settings, so ordinary resumes do no
        // preference reads.
        if (menuActionPending) {
            resumeRefresh = true;

            boolean needsColorUpdate = false;

            // Only changes at positions 0 and 2 (background, tabs and button) force a repaint;
            // changes at positions 1 or 3 are stored but do not trigger one alone.
            for (int i = 1; i < 5; i++) {
                int cachedColor = colors.get(i - 1);
                // Read current preference value
                int currentColor = prefs.getThemeColorPref(context
                        , i, 6);
                if (cachedColor != currentColor) {
                    colors.set(i - 1, currentColor);
                    if (i - 1 == 0 || i - 1 == 2) {
                        needsColorUpdate = true;
                    }
                }
            }

            // Compare current layout value with the cached startup value
            boolean layoutChanged = (savedLayout != prefs.getFormatType(context
                    , 4));
            if (layoutChanged) needsColorUpdate = true;

            // Also check if image styles or backgrounds changed
            if (savedStyle != prefs.getGeneralImg(context
            )) {
                needsColorUpdate = true;
            } else if (savedStyle == 1 && savedStyle == prefs.getGeneralImg(context
            )) {
                // If it is custom and the value has changed, we need to update
                if (!savedBackground.equals(prefs.getLastImage(context
                ))) {
                    needsColorUpdate = true;
                }
            }

            // refresh 1 makes unset colors return to the resource defaults instead of keeping old
            // ones.
            if (needsColorUpdate) applyColors(1, layoutChanged);


            // The snapshot is updated first so the next resume compares against the newly applied
            // value.
            if (savedCount != prefs.getSeparationScreen(context
            )) {
                savedCount = prefs.getSeparationScreen(context
                );
                adManager.applyTopMargin(separator
                        , 3, false);
            }

            menuActionPending = false;
        }

        super.onResume();
    }
    @Override
    public void asyncRequestCompleted(JSONObject result, int requestType, int mode) {
        try {
            AppUtils utils = new AppUtils(context);
            String res = String.valueOf(result);
            ArrayList<Object> map = utils.parseResponse(res, 0, "Sin contenido");
            if ((boolean) map.get(0)) {

                // Any successful response clears the static flag, whatever its type.
                pendingRefresh = false;
                boolean savedTimewatching = false;

                if (mode == 0) {

                    map.toString();

                    cachedJson = map.get(1).toString();

                    if (requestType != 28) {

                        cachedQuery = map.get(1).toString();

                        prefs.setLastFavoriteOrSeen(context
                                ,
                                map.get(1).toString(), 1);
                        prefs.setUpdateTime(context
                                , 2);

                        showTimeWatched(cachedJson);

                        savedTimewatching = true;

                    } else {
                        showAdsOnce();
                    }

                    // The fast flag is true only when the data was also saved and the watched time
                    // updated.
                    loadResults(cachedJson, mode, "", savedTimewatching);

                } else {

                    cachedJson = map.get(1).toString();
                    cachedQuery = map.get(1).toString();

                    loadResults(cachedJson, mode, "", false);

                }

            } else {
                if (rootView != null) {

                    // On failure the error text is shown in a snackbar, and only while the view
                    // exists.
                    showSnackbar(map.get(1).toString());
                }
            }

        } catch (Exception e) {
        }
    }
    private void showSnackbar(String res) {

        try {
            if (getActivity() != null) {
                // Anchored to the activity content view; nothing is shown when the fragment is
                // detached.
                Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content),
                        res,
                        Snackbar.LENGTH_LONG);
                snackbar.show();

            }
        } catch (Exception e) {
        }

    }
    private void showTimeWatched(String cachedJson) {

        try {

            // The parameter shadows the field; if the JSON lacks a "time" string or is invalid,
            // the text is left unchanged.
            JSONObject obj = new JSONObject(cachedJson);

            String timeV = obj.getString("time");

            // Actualiza el tiempo de vista
            timeView.setText("Aprox. has visto " + timeV + " de anime");

        } catch (Exception e) {
            // Fallo de lectura
        }

    }
    private void showAdsOnce() {
        // Shares adsClicks with the export path, so at most one of the two ad requests happens per
        // instance.
        if (adsClicks == 0) {
            adsClicks = 1;
            try {
                ((MainActivity) requireActivity()).showAdsIfNeeded(4);
            } catch (Exception e) {
            }
        }
    }
    private void cancelTask() {

        try {
            if (loadTask != null) {
                // Passing true allows the running request to be interrupted, not just skipped.
                loadTask.cancel(true);
            }
        } catch (Exception e) {
        }

    }
    // refresh == 1 vuelve a los colores por defecto cuando no hay color configurado
    private void applyColors(int refresh, boolean orientationChanged) {

        // Example: if colors[0] is -999999 and refresh is 0, the layout background stays as
        // inflated; with refresh 1 it becomes colorWhite. A configured color is always applied.
        LinearLayout favoriteRoot = rootView.findViewById(R.id.general_bg);

        if (colors.get(0) != -999999)
            favoriteRoot.setBackgroundColor(colors.get(0));
        else if (refresh == 1 && colors.get(0) == -999999)
            favoriteRoot.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        if (colors.get(2) != -999999) {
            tabLayout.setBackgroundColor(colors.get(2));
            fabButton.setBackgroundTintList(android.content.res.ColorStateList.valueOf(colors.get(2)));
        } else if (refresh == 1 && colors.get(2) == -999999) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPurpleHeart));
            fabButton.setBackgroundTintList(android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.accent)));
        }

        if (colors.get(3) != -999999)
            timeView.setTextColor(colors.get(3));
        else if (refresh == 1 && colors.get(3) == -999999)
            timeView.setTextColor(getResources().getColor(R.color.colorBlack));

        savedStyle = prefs.getGeneralImg(context
        );
        // With style 1 and a saved image, the decoded bitmap replaces the background color set
        // above, because setBackground runs after it. The style and image fields are refreshed
        // here so onResume compares against what was applied.
        if (savedStyle == 1) {
            savedBackground = prefs.getLastImage(context
            );
            if (!TextUtils.isEmpty(savedBackground)) {
                AppUtils utils = new AppUtils(context);
                Bitmap bitmap = utils.decodeBitmap(savedBackground);

                BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);

                favoriteRoot.setBackground(d);
            }
        }
    }
    /**
     * Sets tabPosition to the load mode and always passes 1 as the adapter's fourth argument,
     * unlike setupPager, which passes the mode there. The searchQuery parameter shadows the field.
     */
    private void loadResults(String cachedJson, int mode, String searchQuery, boolean fast) {

        try {

            if (adapter != null) {
                adapter = null;
            }

            tabPosition = mode;
            adapter = new TabsPagerAdapter(getChildFragmentManager(), cachedJson, mode, 1, searchQuery, fast);
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            int position = prefs.getPrevOrigin(context
            );
            pager.setCurrentItem(position);

        } catch (Exception e) {
        }


    }
    /**
     * Maps the request to a type: mode 0 without params uses 14, mode 0 with params uses 28 and
     * passes requestParams, and mode 1 uses 18; any other mode starts nothing.
     * asyncRequestCompleted and asyncRequestWithError branch on these values.
     */
    private void startFetchTask(int endpoint, int mode, ArrayList<String> requestParams, boolean params) {

        if (session.isAlternateMode()) {
            endpoint = 15;
        }

        prefs.setCanFanImg(context
                , false);

        if (mode == 0 && !params) {

            loadTask = new ApiRequestTask(this, context,
                    endpoint,
                    14,
                    mode);
            loadTask.execute();
        } else if (mode == 0 && params) {

            loadTask = new ApiRequestTask(this, context,
                    endpoint,
                    28,
                    mode,
                    requestParams);
            loadTask.execute();
        } else if (mode == 1) {

            loadTask = new ApiRequestTask(this, context,
                    endpoint,
                    18,
                    mode);
            loadTask.execute();


        }
    }

    @Override
    public void onFiltersApplied(ArrayList<String> spinnerItem) {


        // Clears the text query so the filtered results are not narrowed again by an old search.
        searchQuery = "";


        // mode 0 with params gives request type 28, whose result is shown but not saved.
        startFetchTask(8,0,spinnerItem,true);

    }

    @Override
    public void asyncRequestStarted(int requestType, int mode) {

        // Toast informativo

        if (session.isAlternateMode()) {
            // The waiting toast appears only in alternate mode, the same condition that switches
            // the endpoint.
            Toast.makeText(context, "Obteniendo Favoritos, por favor espere", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onClick(View v) {

        try {

            // The fab id is the only view this listener handles; clicks on other ids do nothing.
            switch (v.getId()) {

                case R.id.fab:
                    showAddDialog();
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void asyncRequestWithError(String serverMessage, int requestType, int mode) {

        // Only the plain favorites download (type 14) falls back to saved JSON, preferring key -1
        // over key 1; failed filtered or mode 1 requests only show the message.
        if (requestType == 14) {
            // Usa los datos guardados
            String newSearch = prefs.getLastFavoriteOrSeen(context
                    ,
                    -1);

            if (TextUtils.isEmpty(newSearch)) {
                newSearch = prefs.getLastFavoriteOrSeen(context,1);
            }
            loadResults(newSearch, mode, "", false);
            showTimeWatched(newSearch);
        }


        try {
            // The server message is shown for every error type, after any fallback load.
            Toast.makeText(context, serverMessage, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void asyncRequestTryAgain(int requestType, int mode, int errorStatus) {

    }
    private boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install time, so the check is true without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
    private void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission()) {
            // Requests both storage permissions with request code 2, then shows the notice that
            // asks the user to repeat the export.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    2
            );
            showPermissionNotice();
        }
    }
}
