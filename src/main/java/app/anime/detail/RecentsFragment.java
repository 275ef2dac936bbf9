/*
 * Shows a list of recent episodes in a RecyclerView and lets the user refresh it, search titles or
 * open an episode or anime. When the view is created, refreshContent either loads the stored list
 * through ListLoadTask or, if a download is due and the device is online, starts ApiRequestTask
 * requests. A successful download is stored, reloaded through ListLoadTask, and its flags are
 * applied to the navigation drawer. ListLoadTask reports back to onResult, which builds the
 * adapter. Theme colors, column count and background image are cached in fields by bindViews, so
 * bindViews must run before applyLayout. onResume compares those cached values with the
 * preferences after a return from settings to decide what to redraw.
 */
package app.anime.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.SettingsActivity;
import aplicaciones.paleta.legionanime.adapters.AnimeListAdapter;
import aplicaciones.paleta.legionanime.adapters.NotificationAdapter;
import aplicaciones.paleta.legionanime.models.Chapter;
import aplicaciones.paleta.legionanime.models.Episode2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.api.ApiRequestTask;
import app.api.ListLoadTask;
import app.api.ListLoadTask.ListCallback;
import app.api.ApiRequestTask.Callback2;
import app.dialog.DialogHelper;
import e.a.a.listener.ImageCallback;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;
import app.util.DialogFactory;
import app.util.NetworkChecker;
import app.util.AnimeTitles;
import app.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Receives callbacks from the list adapter, the notification adapter, the search field, both task
 * types and the dialog helper. Each callback body is wrapped in its own try block, so a failure in
 * one callback leaves the others working.
 */
public class RecentsFragment extends Fragment implements AnimeListAdapter.OnAnimeActionListener, View.OnClickListener, TextView.OnEditorActionListener, ImageCallback, ListCallback, Callback2, NotificationAdapter.ItemActionListener {

    /**
     * Stays null until onCreateView runs; asyncRequestCompleted checks it before touching any
     * views.
     */
    private View rootView;
    /**
     * Set to true only when the settings item is chosen, so onResume compares preferences once, on
     * the return from that screen.
     */
    private boolean settingsOpened = false;
    private Context context;
    private Activity activity;
    private AppUtils imageLoader;
    private DateChecker subscriptionChecker;
    private NetworkChecker networkChecker;
    /**
     * Holds six theme colors, with index i taken from preference i+1. Index 0 colors the
     * background and index 5 tints the fab. Indices 1 to 4 only affect the list adapter.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    private AppPreferences themeColors;
    private AutoCompleteTextView searchText;
    private MenuItem searchMenuItem;
    private ApiRequestTask animeTask;
    private ListLoadTask loadTask;
    private ApiRequestTask recentTask;
    private GifImageView loadingGif;
    private FloatingActionButton fab;
    private AnimeListAdapter recentsAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the format preference seen when the layout manager was last built. A value above 2
     * selects a grid.
     */
    private int columnCount = 0;
    private int layoutMode = 0;
    private AdManager recyclerConfigurer;
    private DialogHelper recentsNotifier;
    /**
     * The position of each key is the slot number passed to setPlayerOption. applyRemoteConfig
     * later reads slots 6, 12 and 24 by number, so reordering these keys changes which values
     * those reads see.
     */
    private String[] moduleKeys = {"mip", "sip", "pip", "iip", "cip", "con_to", "fro", "tda", "wv_tda", "flv", "ptg", "pbl", "moe", "sai", "eio", "eip", "cod", "ovh", "ovm", "hop", "aip", "mal", "ovd", "oir", "cha", "him"};
    /**
     * Holds the login state and image path from the last redraw, so onResume can detect a change.
     */
    private int loginState = 0;
    private String avatarPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance keeps this instance and its fields, including running tasks, across
        // configuration changes. setHasOptionsMenu is required for onCreateOptionsMenu to be
        // called.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Everything runs inside one try block; if a step fails, the remaining wiring is skipped,
        // but super is still called.
        try {
            inflater.inflate(R.menu.search_and_paint, menu);
            final MenuItem searchItem = menu.findItem(R.id.search);
            // Refers to the same item as searchItem; it is kept in a field so openSearch can
            // collapse it later.
            searchMenuItem = menu.findItem(R.id.search);
            SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setOnEditorActionListener(this);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }
            searchView.setIconifiedByDefault(false);
            // Uses the same view id as searchText, so theTextArea and searchText refer to the same
            // view.
            final AutoCompleteTextView theTextArea = searchView.findViewById(R.id.search_src_text);
            theTextArea.setDropDownBackgroundResource(android.R.color.background_light);
            // -999999 marks a color that is not set
            final int[] theBackg = {-999999};
            final int[] theTextC = {-999999};
            String[] languages = AnimeTitles.loadDefaultTips(getContext());
            theTextArea.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.my_search_view, R.id.item, languages) {
                @Override
                public View getView(int pos, View convertView, ViewGroup parent) {
                    // The colors are read from preferences each time a row is built, so a color
                    // change made in settings shows up without recreating the adapter. This relies
                    // on the context field that onCreateView sets.
                    AppPreferences theColors = new AppPreferences();
                    theBackg[0] = theColors.getThemeColorPref(context, 1, 10);
                    theTextC[0] = theColors.getThemeColorPref(context, 2, 10);
                    View v = super.getView(pos, convertView, parent);
                    TextView tv = v.findViewById(R.id.item);
                    if (theTextC[0] != -999999) { tv.setTextColor(theTextC[0]); }
                    if (theBackg[0] != -999999) { tv.setBackgroundColor(theBackg[0]); }
                    return v;
                }
            });
            // Resizes the suggestion dropdown on every layout change to the screen width minus 32
            // pixels; for example, a 1080 px wide screen gives a 1048 px dropdown.
            View dd = searchView.findViewById(searchText.getDropDownAnchor());
            if (dd != null) {
                dd.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    int width = getActivity().getResources().getDisplayMetrics().widthPixels;
                    searchText.setDropDownWidth(width - 32);
                });
            }
            // Copies the chosen suggestion into the field, then searches with the trimmed text.
            theTextArea.setOnItemClickListener((parent, v, position, id) -> {
                theTextArea.setText((String) parent.getItemAtPosition(position));
                openSearch(searchText.getText().toString().trim());
            });
            // Other menu items are hidden while search is expanded and shown again on close or
            // collapse. The listeners return true so that expansion and collapse are allowed to
            // happen.
            searchView.setOnSearchClickListener(view -> setOtherItemsVisible(menu, searchMenuItem, false));
            searchView.setOnCloseListener(() -> {
                setOtherItemsVisible(menu, searchMenuItem, true);
                return false;
            });
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) { setOtherItemsVisible(menu, searchMenuItem, true); return true; }
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) { setOtherItemsVisible(menu, searchMenuItem, false); return true; }
            });
        } catch (Exception e) { }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields must be set before bindViews, because bindViews reads preferences through
        // themeColors and context. bindViews fills colors, which applyLayout then reads by index.
        rootView = inflater.inflate(R.layout.fragment_recents, container, false);
        try {
            context = getContext(); activity = getActivity(); themeColors = new AppPreferences();
            subscriptionChecker = new DateChecker(context);
            networkChecker = new NetworkChecker(); imageLoader = new AppUtils(context);
            recyclerConfigurer = new AdManager(context);
            // Records the login state and image path used in the first drawing; onResume compares
            // against these values.
            loginState = themeColors.getGeneralImg(context);
            avatarPath = themeColors.getLastImage(context);
            bindViews(rootView);
            bindListeners();
            applyLayout(0, true);
            recentsNotifier = new DialogHelper(getActivity(), this);
            // This has its own try block, so a failure while loading still lets the update dialogs
            // below appear.
            try {
                // Starts with the loading image hidden; refreshContent shows it again only if it
                // starts a download.
                this.setLoading(0);
                this.refreshContent();
            }
            catch (Exception e) { }
            int lastVc = themeColors.getUpdateMode(context);
            // When consumeUpdateDetailsShown returns 1, the update details are shown; otherwise a
            // positive update mode opens the update dialog with that value.
            if (themeColors.consumeUpdateDetailsShown(context) == 1) { recentsNotifier.showUpdateInfo(); }
            else { if (lastVc > 0) { recentsNotifier.showUpdateDialog(lastVc, context); } }
        } catch (Exception e) { }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are cancelled at destroy, so callbacks do not arrive once the fragment is gone.
        cancelTasks();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL also covers the Enter key from a hardware keyboard. Returning true consumes the
        // key event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            try {
                String theSearch = searchText.getText().toString().trim();
                openSearch(theSearch);
                return true;
            } catch (Exception e) { return false; }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Reset for every selection so that only the settings item leaves it true.
            settingsOpened = false;
            if (item.getItemId() == R.id.paint) {
                settingsOpened = true;
                Intent iActivity = new Intent(getActivity(),SettingsActivity.class);
                iActivity.putExtra("section", 1);
                Objects.requireNonNull(getActivity()).startActivity(iActivity);
                return true;
            }
        } catch (Exception e) {}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // readyA means the background, fab or image must be redrawn through applyLayout(1,
            // ...). readyB means the list must be redrawn. For example, if only the color at index
            // 2 changed, only readyB is set and the adapter just reloads its colors.
            if (settingsOpened) {
                int readyA =0; int readyB = 0;
                // Preference indices 1 to 6 map to list indices 0 to 5, in the same way bindViews
                // filled the list.
                for (int i=1; i<7; i++) {
                    int tmpIdx = i-1;
                    if (colors.get(tmpIdx) != themeColors.getThemeColorPref(context, i, 1)) {
                        colors.set(tmpIdx, themeColors.getThemeColorPref(context, i, 1));
                        if (tmpIdx ==0 || tmpIdx == 5) { readyA =1; }
                        if (tmpIdx >=1 && tmpIdx <=4) { readyB =1; }
                    }
                }
                boolean repliExec = false;
                // A changed column count sets both flags and repliExec, so the layout manager is
                // rebuilt and the list is reloaded from storage through runLoadTask(0).
                if (columnCount != themeColors.getFormatType(context, 1)) { readyA =1; readyB =1; repliExec = true; }
                if (loginState != themeColors.getGeneralImg(context)) { readyA =1; }
                // The image path is compared only while the login state is 1 both before and now;
                // a change in the state itself is already caught on the line above.
                if ((loginState == 1) && (loginState == themeColors.getGeneralImg(context))) {
                    if (!avatarPath.equals(themeColors.getLastImage(context))) { readyA =1; }
                }
                if (readyA >0) { applyLayout(1, repliExec); }
                // A changed layout mode reapplies the list's top margin, this time passing true.
                if (layoutMode != themeColors.getSeparationScreen(context)) {
                    layoutMode = themeColors.getSeparationScreen(context);
                    recyclerConfigurer.applyTopMargin(recyclerView, 1, true);
                }
                if (readyB >0) {
                    if (repliExec) { runLoadTask(0); }
                    else {
                        recentsAdapter.loadColors();
                        recentsAdapter.notifyDataSetChanged();
                    }
                }
                settingsOpened = false;
                // Rebuilds the options menu, so onCreateOptionsMenu runs again.
                Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
            }
        } catch (Exception e) { }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void bindListeners() {
        try {
            recyclerView.setOnClickListener(this);
            fab.setOnClickListener(this);
        } catch (Exception e) { }
    }

    /**
     * rType is 10 when refreshContent calls this and 5 when the fab is tapped. The main request
     * always starts here. The second request starts only if session field 0 is nonzero, session
     * field 1 is not empty, and either stored time 6 equals 1 or it falls outside a one-unit
     * "dias" period.
     */
    private void startRequests(int rType) {
        try {
            themeColors.setCanFanImg(context, false);
            themeColors.setUpdateTime(context, 4);
            animeTask = new ApiRequestTask(this, context, rType);
            animeTask.execute();
            ArrayList<String> userInfo = themeColors.getSessionInfo(context);
            // Integer.parseInt throws on non-numeric text. The catch below then skips the second
            // request, but the main request has already started.
            if (Integer.parseInt(userInfo.get(0)) !=0) {
                if (!TextUtils.isEmpty(userInfo.get(1))) {
                    if ((themeColors.getUpdateTime(context, 6) == 1) || (!subscriptionChecker.isWithinPeriod(themeColors.getUpdateTime(context, 6), 1, "dias"))) {
                        ArrayList<String> data = new ArrayList<>(Collections.singletonList(userInfo.get(2)));
                        // The 21 passed here is the same value that asyncRequestCompleted and
                        // asyncRequestWithError test for.
                        recentTask = new ApiRequestTask(this, context, 37, 21, 21, data);
                        recentTask.execute();
                    }
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Each task field is null until its task is first started, hence the null checks.
     */
    private void cancelTasks() {
        try {
            if (animeTask != null) { animeTask.cancel(true); }
            if (loadTask != null) { loadTask.cancel(true); }
            if (recentTask != null) { recentTask.cancel(true); }
        } catch (Exception e) { }
    }

    private void openSearch(String theSearch) {
        try {
            // Collapsing first triggers the collapse listener, which shows the other menu items
            // again before the fragment is replaced.
            searchMenuItem.collapseActionView();
            Fragment searchScreen = new DirectoryFragment();
            Bundle arguments = new Bundle();
            searchScreen.setArguments(arguments);
            arguments.putString("search", theSearch);
            if (getActivity() != null ) {
                // Adding to the back stack means Back returns to this fragment.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, searchScreen).addToBackStack(null).commit();
                ((MainActivity) getActivity()).updateSection(1);
            }
        } catch (Exception e) { }
    }

    private void setOtherItemsVisible(Menu menu, MenuItem item, boolean status) {
        try {
            for (int i=0; i < menu.size(); i++) {
                MenuItem objItem = menu.getItem(i);
                // Items are compared by identity, so only the search item itself keeps its
                // visibility.
                if (objItem != item) { objItem.setVisible(status); }
            }
        } catch (Exception e) { }
    }

    private void showSnackbar(String message){
        try {
            if (getActivity() != null) {
                Snackbar.make(Objects.requireNonNull(getActivity()).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) { }
    }

    private void bindViews(View vw) {
        try {
            fab = vw.findViewById(R.id.fab);
            loadingGif = vw.findViewById(R.id.giv);
            recyclerView = vw.findViewById(R.id.reciclador);
            recyclerConfigurer.applyTopMargin(recyclerView, 1, false);
            // Clearing before refilling keeps the list at exactly six entries if this runs again;
            // onResume and applyLayout read indices 0 to 5.
            colors.clear();
            for (int i=1; i<7; i++) {
                colors.add(themeColors.getThemeColorPref(context, i, 1));
            }
            columnCount = themeColors.getFormatType(context, 1);
            layoutMode = themeColors.getSeparationScreen(context);
        } catch (Exception e) { }
    }

    private void runLoadTask(int sourceCall) {
        try {
            // sourceCall is passed back in onResult. Use 0 for loads from storage, which restore
            // the scroll position and apply the stored flags, and 1 after a fresh download.
            loadTask = new ListLoadTask(this, context, 1, 0, sourceCall);
            loadTask.execute();
        } catch (Exception e) { }
    }

    /**
     * replicateView rebuilds the layout manager. When changeColors is 1, unset colors fall back to
     * the default resources, which is how clearing a color in settings takes effect. When it is 0,
     * unset colors leave the current look as it is.
     */
    private void applyLayout(int changeColors, boolean replicateView) {
        try {
            if (replicateView) {
                recyclerView.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(context);
                columnCount = themeColors.getFormatType(context, 1);
                // A value of 3 gives 2 spans, any value above 3 gives 3 spans, and 2 or below
                // gives a single-column linear list.
                if (columnCount > 2) {
                    int spanCount = 3;
                    if (columnCount==3) { spanCount = 2; }
                    GridLayoutManager gridManager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(gridManager);
                    layoutManager = gridManager;
                } else {
                    recyclerView.setLayoutManager(layoutManager);
                }
                recyclerView.setNestedScrollingEnabled(false);
            }
            LinearLayout bgLayout = rootView.findViewById(R.id.general_bg);
            if (colors.get(0) != -999999) { bgLayout.setBackgroundColor(colors.get(0)); }
            else { if ((changeColors == 1) && (colors.get(0) == -999999)) { bgLayout.setBackgroundColor(getResources().getColor(R.color.colorPeriwinkleGray)); } }
            if (colors.get(5) != -999999) { fab.setBackgroundTintList(ColorStateList.valueOf(colors.get(5))); }
            else { if ((changeColors == 1) && (colors.get(5) == -999999)) { fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent))); } }
            loginState = themeColors.getGeneralImg(context);
            // When the login state is 1 and an image path is stored, the decoded bitmap replaces
            // the background color set above.
            if (loginState == 1) {
                avatarPath = themeColors.getLastImage(context);
                if (!TextUtils.isEmpty(avatarPath)) {
                    Bitmap imgBitmap = imageLoader.decodeBitmap(avatarPath);
                    bgLayout.setBackground(new BitmapDrawable(context.getResources(), imgBitmap));
                }
            }
        }
        catch (Exception e) { }
    }

    @Override
    public void onItemAction(AnimeListAdapter.AnimeViewHolder holder, Chapter episode, int actionType) {
        // Only action types 1 to 3 are handled. Types 1 and 2 open the episode player and type 3
        // opens the anime detail.
        if ((actionType >=1) && (actionType <=3)) {
            try {
                // Content of kind 2 without a valid license shows a dialog instead of navigating,
                // but only for types 1 and 2.
                if ((actionType != 3) && (episode.getKind_content() ==2) && (!recyclerConfigurer.hasValidLicense())) {
                    recentsNotifier.showSubEnglishPro();
                }
                else {
                    int nextPage = 96;
                    if (actionType == 3) { nextPage = 98; }
                    themeColors.setCanFanImg(context, false);
                    themeColors.setPage(context, nextPage); themeColors.setPrevPage(context, 0);
                    if (actionType == 3) { themeColors.setPrevOrigin(context,-1); themeColors.setLastId(context, episode.getAnimeId()); }
                    Fragment dSection;
                    Analytics.trackAction();
                    if (actionType == 3) { dSection = new AnimeDetailFragment2(); }
                    else { dSection = new EpisodePlayerFragment(); }
                    Bundle args = new Bundle();
                    // The player receives the episode id, anime id and seen flag, while the detail
                    // screen receives only the anime id, under the key "id".
                    if (actionType != 3) {
                        args.putInt("id", episode.getId());
                        args.putInt("anime_id", episode.getAnimeId());
                        args.putBoolean("seen", episode.getSeen());
                    }
                    else { args.putInt("id", episode.getAnimeId()); }
                    dSection.setArguments(args);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, dSection).addToBackStack(null).commit();
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void onItemAction(NotificationAdapter.NotificationViewHolder holder, Episode2 episode, int actionType, int source) { }

    @Override
    public void onTipAction(String title, String message, String mode) {
        try {
            // A mode containing "help" asks MainActivity for consent; any other mode shows the
            // title and message in an alert.
            if (mode.contains("help")) { ((MainActivity) Objects.requireNonNull(getActivity())).requestConsent(); }
            else { if (!mode.contains("help")) { showAlert(title, message); } }
        } catch (Exception e) { }
    }

    private void showAlert(String title , String msg) {
        AlertDialog.Builder alertDialog = DialogFactory.createDialogBuilder(context);
        alertDialog.setTitle(title).setMessage(msg).setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
        // Because the dialog is not cancelable, only the OK button dismisses it.
        alertDialog.setCancelable(false).create().show();
    }

    @Override
    public void onResult(int action, String service) {
        try {
            // For "contentNotAvaliable", action 1 opens the store. For any other service, any
            // action other than 1 refreshes the list.
            if (service.equals("contentNotAvaliable")) { if (action == 1) { imageLoader.openStore(getActivity()); } }
            else { if (action !=1) { refreshContent(); } }
        } catch (Exception e) { }
    }

    private void refreshContent() {
        try {
            // Show the stored list unless a new download is due
            if ((themeColors.getIsReturn(context) == 1) || ((!TextUtils.isEmpty(themeColors.getLastRecent(context))) && (subscriptionChecker.isStale()) && (subscriptionChecker.isWithinPeriod(themeColors.getUpdateTime(context, 4), 1, "hrs")))) {
                // Reloads the list already stored on the device, without a network request.
                runLoadTask(0);
            }
            else {
                // Online: shows the loading image and starts request type 10. Offline: shows the
                // stored list and a toast.
                if (networkChecker.isConnected(context)) {
                    this.setLoading(1);
                    this.startRequests(10);
                }
                else {
                    runLoadTask(0);
                    Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) { }
    }

    private void setLoading(int action) {
        try {
            // Any action value other than 0 shows the loading image and hides the fab, so the fab
            // cannot start a second request while one is running.
            if (action == 0) { loadingGif.setVisibility(View.INVISIBLE); fab.show(); }
            else { loadingGif.setVisibility(View.VISIBLE); fab.hide(); }
        }
        catch (Exception e) { }
    }

    private void updateNavMenu() {
        // When session field 0 is 0, both items are hidden. Otherwise the manga item is shown, and
        // the domain item is shown only if source 5 is enabled; it is not hidden when that source
        // is off.
        if (Integer.parseInt(themeColors.getSessionInfo(context).get(0)) == 0) {
            ((MainActivity) Objects.requireNonNull(getActivity())).navigationView.getMenu().findItem(R.id.nav_manga).setVisible(false);
            ((MainActivity) Objects.requireNonNull(getActivity())).navigationView.getMenu().findItem(R.id.nav_domain).setVisible(false);
        }
        else {
            ((MainActivity) Objects.requireNonNull(getActivity())).navigationView.getMenu().findItem(R.id.nav_manga).setVisible(true);
            if (themeColors.isSourceEnabled(context, 5)) {
                ((MainActivity) Objects.requireNonNull(getActivity())).navigationView.getMenu().findItem(R.id.nav_domain).setVisible(true);
            }
        }
    }

    private void applyRemoteConfig(String response, boolean fromService) {
        try {
            // Runs only while the stored user id is 0.
            if (themeColors.getUserId(context) == 0) {
                String flagABC = "";
                String response2 = "";
                if (fromService) { flagABC = imageLoader.getJsonField(String.valueOf(response), "f"); }
                String flagASA = themeColors.getFieldF(context);
                // A flag "f" equal to "1" in a fresh response is saved and shows the drawer items.
                // Otherwise the previously saved flag decides, so the items also appear when the
                // data comes from storage.
                if ((fromService) && (flagABC != null) && (!flagABC.equals("")) && (flagABC.equals("1"))) {
                    if (activity != null) {
                        themeColors.setFieldF(context, flagABC);
                        ((MainActivity) Objects.requireNonNull(getActivity())).navigationView.getMenu().findItem(R.id.nav_news).setVisible(true);
                        updateNavMenu();
                        ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_fan_group).setVisible(true);
                    }
                }
                else {
                    if ((flagASA.equals("1")) && (activity != null)) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).navigationView.getMenu().findItem(R.id.nav_news).setVisible(true);
                        updateNavMenu();
                        ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_fan_group).setVisible(true);
                    }
                }
                if (fromService) { response2 = imageLoader.getJsonField(String.valueOf(response), "modules"); }
                // Each module key present in the response is saved to the slot equal to its index;
                // keys that are absent keep their old stored values.
                if ((fromService) && (!TextUtils.isEmpty(response2))) {
                    JSONObject jsonResponse = new JSONObject(response2);
                    for (int i=0; i<moduleKeys.length; i++) {
                        if (jsonResponse.has(moduleKeys[i])) { themeColors.setPlayerOption(context, jsonResponse.getString(moduleKeys[i]), i); }
                    }
                }
                // The slots are read from storage rather than from the response, so these items
                // also appear when fromService is false, as it is when onResult handles a stored
                // load.
                String flagNHC = themeColors.getPlayerOption(context, 6);
                if ((!TextUtils.isEmpty(flagNHC)) && (flagNHC.equals("1"))) {
                    if (activity != null) { ((MainActivity) Objects.requireNonNull(getActivity())).navigationView.getMenu().findItem(R.id.nav_foro).setVisible(true); }
                }
                flagNHC = themeColors.getPlayerOption(context, 12);
                if ((!TextUtils.isEmpty(flagNHC)) && (activity != null)) {
                    // && binds tighter than ||. On API 23 and above, any value of at least 1 shows
                    // the item; below API 23, only exactly 1 does. For example, "2" shows it only
                    // on API 23 and above. A non-numeric value throws, and the catch skips the
                    // remaining checks.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Integer.parseInt(flagNHC) >= 1) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (Integer.parseInt(flagNHC) == 1)) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).navigationView.getMenu().findItem(R.id.nav_music).setVisible(true);
                    }
                }
                flagNHC = themeColors.getPlayerOption(context, 24);
                if ((!TextUtils.isEmpty(flagNHC)) && (activity != null) && (flagNHC.contains("|"))) {
                    // Only the text before the first "|" is tested; for example, "1|abc" shows the
                    // chat item and "0|abc" does not.
                    if (Integer.parseInt(flagNHC.split("\\|")[0]) ==1) { ((MainActivity) Objects.requireNonNull(getActivity())).navigationView.getMenu().findItem(R.id.nav_chat).setVisible(true); }
                }
            }
        }
        catch (Exception e) { }
    }

    @Override
    public void onLoadStarted() {
        this.setLoading(1);
    }

    @Override
    public void asyncRequestStarted(int task, int sourceCall) { }

    @Override
    public void asyncRequestCompleted(JSONObject response, int task, int sourceCall) {
        // The local imageLoader hides the field of the same name inside this method.
        try {
            AppUtils imageLoader = new AppUtils(context);
            // The task 21 response is handed to the AdManager and ads are loaded; the list is not
            // touched.
            if (task == 21) { recyclerConfigurer.handleResponse(response.toString()); ((MainActivity) Objects.requireNonNull(getActivity())).loadAds(); }
            else {
                ArrayList<Object> data = imageLoader.parseResponse(String.valueOf(response), 1, "Sin episodios recientes.");
                // Element 0 is the success flag and element 1 is the message. On success, the raw
                // response becomes the stored list, which is then read back through
                // runLoadTask(1).
                if ((Boolean) data.get(0)) {
                    themeColors.setLastRecent(context, String.valueOf(response));
                    runLoadTask(1);
                    applyRemoteConfig(String.valueOf(response), true);
                }
                else {
                    // The rootView check avoids touching views if the fragment never created them.
                    if (rootView != null) {
                        this.setLoading(0);
                        this.showSnackbar(data.get(1).toString());
                    }
                }
            }
        } catch (Exception e) { }
    }

    @Override
    public void asyncRequestTryAgain(int task, int attempt, int sourceCall) {
        // Shows one toast per retry that the task reports.
        try { Toast.makeText(context, getString(R.string.msg_first_error_network), Toast.LENGTH_LONG).show(); }
        catch (Exception e) { }
    }

    @Override
    public void asyncRequestWithError(String msg, int sourceCall, int shadeTone) {
        // Errors with sourceCall 21 are ignored. For any other error, the stored list is shown,
        // and the message is toasted only when the data is not stale.
        if (sourceCall != 21) {
            try {
                setLoading(0);
                if (!subscriptionChecker.isStale()) { Toast.makeText(context, msg, Toast.LENGTH_LONG).show(); }
                runLoadTask(0);
            }
            catch (Exception e) { }
        }
    }

    @Override
    public void onResult(ArrayList<Object> episodes, int showMsg, int episodeType, int sourceCall) {
        try {
            // A load from storage also applies the saved drawer flags.
            if (sourceCall ==0) { applyRemoteConfig("", false); }
            // When showMsg is not 1 or the list is empty, the current adapter is kept, but the
            // loading image is still hidden below.
            if ((showMsg ==1) && (episodes.size() > 0)) {
                ArrayList<Chapter> chapters = new ArrayList<>(episodes.size());
                for (Object o : episodes) {
                    // Null entries are kept, so positions match the task's list.
                    Chapter b = o != null ? (Chapter) o : null;
                    chapters.add(b);
                }
                recentsAdapter = new AnimeListAdapter(this, context, chapters);
                recyclerView.setAdapter(recentsAdapter);
                int lastPos = 0;
                // Only loads from storage restore the saved scroll position; a fresh download
                // starts at the top.
                if (sourceCall == 0) { lastPos = themeColors.getPrevPositionRecent(context); }
                if (lastPos <= chapters.size()) { layoutManager.scrollToPosition(lastPos); }
            }
            this.setLoading(0);
        } catch (Exception e) { }
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the fab is handled. The layout manager is rebuilt before request type 5 starts,
            // or, when offline, the loading image is hidden and a toast is shown.
            if (v.getId() == R.id.fab) {
                applyLayout(0, true);
                Analytics.trackAction();
                if (networkChecker.isConnected(context)) {
                    this.setLoading(1);
                    this.startRequests(5);
                }
                else {
                    this.setLoading(0);
                    Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e) { }
    }

}
