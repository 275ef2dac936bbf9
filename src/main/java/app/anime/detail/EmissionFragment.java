/*
 * Shows a list of schedule items in a RecyclerView, filled either from a stored response through
 * ListLoadTask or from the network through ApiRequestTask. onCreateView picks the source: the
 * stored list when return mode is on or the list is still current, a network request when
 * connected, and otherwise the stored list plus a toast. A successful network response is saved to
 * preferences and then passed through ListLoadTask, so the adapter is only ever built in onResult.
 * Theme colors, column format, screen separation and background image are read into fields when
 * the view is created. onResume compares them again after the settings screen and redraws only
 * what changed.
 */
package app.anime.detail;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.SettingsActivity;
import aplicaciones.paleta.legionanime.adapters.EmissionAdapter;
import aplicaciones.paleta.legionanime.models.ScheduleItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.api.ApiRequestTask;
import app.api.ListLoadTask;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;
import app.util.NetworkChecker;

import app.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class EmissionFragment extends Fragment implements View.OnClickListener, EmissionAdapter.EmissionClickListener,
        TextView.OnEditorActionListener, ApiRequestTask.Callback2, ListLoadTask.ListCallback {

    private FloatingActionButton fab;
    private GifImageView loadingGif;
    private RecyclerView recyclerView;
    private EmissionAdapter adapter;
    private AppPreferences prefs;
    private Context context;
    private View rootView;
    private RecyclerView.LayoutManager layoutManager;
    private GridLayoutManager gridLayoutManager;
    private NetworkChecker networkChecker;
    private ApiRequestTask loadTask;
    private ListLoadTask listTask;
    private AdManager listHelper;
    private AppUtils utils;

    /**
     * Current search text, sent to both task types. reload(0) clears it and a search action sets
     * it. It is saved when an item is opened and read back in onCreateView when the stored list is
     * reused.
     */
    private String query;

    private MenuItem searchMenuItem;
    private SearchView searchView;
    private EditText searchEditText;

    /**
     * Set only when the paint item opens the settings screen. onResume acts on it once and then
     * clears it.
     */
    private boolean shouldRefresh = false;
    /**
     * Four theme colors from preference indices 1 to 4, stored at positions 0 to 3. Positions 0
     * and 2 (background and fab tint) need a layout redraw when they change. Positions 1 and 3
     * need an adapter refresh.
     */
    private ArrayList<Integer> colorValues = new ArrayList<>();
    /**
     * columns is the format type: above 2 selects a grid, otherwise a linear list.
     * storedLayoutMode and backgroundMode are the baselines onResume compares against.
     */
    private int columns = 0, storedLayoutMode = 0, backgroundMode = 0;
    private String backgroundPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The retained instance keeps its fields across configuration changes, which is why
        // initViews clears colorValues before filling it again.
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_emission, container, false);
        context = this.getContext();

        prefs = new AppPreferences();
        utils = new AppUtils(context);

        backgroundMode = prefs.getGeneralImg(context);
        backgroundPath = prefs.getLastImage(context);

        // prefs must exist before initViews, which reads colors and format from it. initViews must
        // run before applyLayout, which reads colorValues and the fab.
        initViews(rootView);
        setListeners();

        networkChecker = new NetworkChecker();

        // Type 0 leaves colors marked unset at their layout defaults. true attaches a layout
        // manager for the current column format.
        applyLayout(0, true);

        DateChecker dateChecker = new DateChecker(context);
        boolean hasStoredList = !TextUtils.isEmpty(prefs.getLastEmission(context));

        // a stored list is reused when cache mode is on or the stored list is still current
        if ((prefs.getIsReturn(context) == 1 && hasStoredList) ||
                (hasStoredList && dateChecker.isUpToDate())) {
            // Restores the query saved in onItemClick, so returning from a detail screen hands the
            // list task the same search.
            query = prefs.getSavedQuery(context);
            startListTask(0);
        } else if (networkChecker.isConnected(context)) {
            // A fresh load or the offline fallback starts without a search, so the saved query is
            // dropped.
            prefs.setSavedQuery(context, "");
            setLoadingVisible(1);
            loadList(0);
        } else {
            prefs.setSavedQuery(context, "");
            startListTask(0);
            Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
        }

        return rootView;

    }

    @Override
    public void asyncRequestStarted(int task, int position) {
    }

    @Override
    public void asyncRequestTryAgain(int task, int position, int tries) {
        // Called between retries; it only informs the user and leaves the request running.
        Toast.makeText(context, R.string.msg_first_error_network, Toast.LENGTH_LONG).show();
    }

    @Override
    public void asyncRequestCompleted(JSONObject response, int task, int position) {

        setLoadingVisible(0);
        // Index 0 of the result is read as a success flag and index 1 as the message shown on
        // failure. The Spanish text is the fallback message passed in.
        ArrayList<Object> pair = utils.parseResponse(String.valueOf(response), 1, 
                "De momento no hay en emisión.");

        if ((boolean) pair.get(0)) {
            // The raw response is stored before the list task starts. That task is started with
            // type 1 here, where every other call passes 0.
            prefs.saveEmissionList(context, String.valueOf(response));
            startListTask(1);
        } else {
            if (rootView != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), 
                        pair.get(1).toString(), Snackbar.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void asyncRequestWithError(String error, int task, int position) {
        setLoadingVisible(0);
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        // On a failed request the stored list is shown instead, so the screen is not left empty.
        startListTask(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // The button rebuilds the layout manager from the current format and reloads with
                // the query cleared.
                applyLayout(0, true);
                reload(0);
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search_and_paint, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        // Both variables hold the same menu item. The lambdas and setOtherItemsVisible use
        // searchMenuItem as the item to keep visible.
        searchMenuItem = menu.findItem(R.id.search);

        // An exception while wiring the search view is ignored. The menu is still inflated, but
        // the listeners set after the failing call are missing.
        try {

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            searchView = (SearchView) searchMenuItem.getActionView();
            searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setOnEditorActionListener(this);

            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }

            // Keeps the search field expanded instead of collapsing it to an icon.
            searchView.setIconifiedByDefault(false);
            // A SearchView holds only one search-click listener, so this one both restores the
            // query and hides the other items.
            searchView.setOnSearchClickListener(v -> {
                if (query != null && !TextUtils.isEmpty(query)) {
                    searchView.setIconified(true);
                    searchEditText.setText(query);
                }
                setOtherItemsVisible(menu, searchMenuItem, false);
            });
            // Returning false lets the SearchView still run its default close handling after the
            // other items are shown again.
            searchView.setOnCloseListener(() -> {
                setOtherItemsVisible(menu, searchMenuItem, true);
                return false;
            });

            // Both handlers return true so the expand or collapse goes ahead. Each one toggles
            // every other menu item to match.
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    setOtherItemsVisible(menu, searchMenuItem, true);
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    setOtherItemsVisible(menu, searchMenuItem, false);
                    return true;
                }
            });

        } catch (Exception ignored) {
            
        }

        super.onCreateOptionsMenu(menu, inflater);

    }

    private void startListTask(int type) {

        // Each call replaces listTask, so cancelTasks can only cancel the most recent list task.
        listTask = new ListLoadTask(this, context, 2, 0, type, query);
        listTask.execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending network or list task when the fragment is destroyed.
        cancelTasks();
    }

    private void cancelTasks() {

        try {

            if (loadTask != null) {
                loadTask.cancel(true);
            }

            if (listTask != null) {
                listTask.cancel(true);
            }

        } catch (Exception ignored) {
            
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reset on every selection, so only the paint item leaves the flag set for the next
        // onResume.
        shouldRefresh = false;

        if (item.getItemId() == R.id.paint) {
            shouldRefresh = true;
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.putExtra("section", 3);
            getActivity().startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // IME_NULL covers the Enter key, so a hardware keyboard also triggers the search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_NULL) {
            // Trace: the text becomes query, then reload(1) keeps it. When online, loadList(1)
            // calls startListTask(0), so a search goes through the list task and never through
            // ApiRequestTask.
            query = searchEditText.getText().toString().trim();

            reload(1);
            searchMenuItem.collapseActionView();

            return true;
        }

        return false;
    }

    /**
     * Hides or shows every item except the one passed in, compared by identity.
     */
    private void setOtherItemsVisible(Menu mMenu, MenuItem exception, boolean visible) {
        for (int i = 0; i < mMenu.size(); i ++) {
            MenuItem item =mMenu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

    @Override
    public void onResume() {

        if (shouldRefresh) {

            boolean shouldRefreshLayout = false, shouldRefreshAdapter = false, noComparison;

            // Loop index i maps to list position i - 1. For example, a change in preference 1 sets
            // position 0 and requests a layout redraw, while a change in preference 2 sets
            // position 1 and requests an adapter refresh.
            for (int i = 1; i < 5; i++) {
                if (colorValues.get(i - 1) != prefs.getThemeColorPref(context, i, 3)) {
                    colorValues.set(i - 1, prefs.getThemeColorPref(context, i, 3));
                    if (i - 1 == 0 || i - 1 == 2) shouldRefreshLayout = true;
                    if (i - 1 == 1 || i - 1 == 3) shouldRefreshAdapter = true;
                }
            }

            // A changed column format forces both refreshes. applyLayout(1, true) then stores the
            // new value in columns.
            noComparison = columns != prefs.getFormatType(context, 3);
            
            if (noComparison) {
                shouldRefreshLayout = true;
                shouldRefreshAdapter = true;
            }
            
            // When the screen-separation setting changes, the top margin is recalculated.
            if (storedLayoutMode != prefs.getSeparationScreen(context)) {
                storedLayoutMode = prefs.getSeparationScreen(context);
                listHelper.applyTopMargin(recyclerView, 1, false);
            }

            // A changed background mode always redraws. If the mode is still 1, a redraw happens
            // only when the saved image path differs from the one last applied.
            if (backgroundMode == prefs.getGeneralImg(context)) {
                if (backgroundMode == 1) {
                    if (backgroundMode == prefs.getGeneralImg(context)) {
                        if (!backgroundPath.equals(prefs.getLastImage(context))) {
                            shouldRefreshLayout = true;
                        }
                    }
                }
            } else {
                shouldRefreshLayout = true;
            }

            // Type 1 here, so a color that has been reset to unset gets its default again instead
            // of keeping the previous custom color.
            if (shouldRefreshLayout) applyLayout(1, noComparison);


            if (shouldRefreshAdapter) {
                // With a new column count, the list is rebuilt through the list task so onResult
                // creates a new adapter. Otherwise the existing adapter only reloads its colors.
                if (noComparison) {
                    startListTask(0);
                } else if (adapter != null) {
                    adapter.loadColors();
                    adapter.notifyDataSetChanged();
                }

            }

            shouldRefresh = false;

        }

        super.onResume();

    }

    private void initViews(View rootView) {

        fab = rootView.findViewById(R.id.fab);
        loadingGif = rootView.findViewById(R.id.giv);
        recyclerView = rootView.findViewById(R.id.reciclador);

        listHelper = new AdManager(context);
        // The same margin call is repeated in onResume when the separation setting changes.
        listHelper.applyTopMargin(recyclerView, 1, false);

        colorValues.clear();
        for (int i = 1; i < 5; i++) {
            colorValues.add(prefs.getThemeColorPref(context, i, 3));
        }

        // Baseline values that onResume compares with the preferences after settings are closed.
        columns = prefs.getFormatType(context, 3);
        storedLayoutMode = prefs.getSeparationScreen(context);

    }

    private void setListeners() {

        // onClick acts only on the fab id, so clicks on the RecyclerView itself fall to the
        // default branch and do nothing.
        recyclerView.setOnClickListener(this);
        fab.setOnClickListener(this);

    }

    private void applyLayout(int type, boolean refreshRecycler) {

        if (refreshRecycler) {

            recyclerView.setHasFixedSize(true);

            // A linear manager is created even in grid mode, because onResult uses the same
            // columns test to pick which manager receives the scroll.
            layoutManager = new LinearLayoutManager(context);

            columns = prefs.getFormatType(context, 3);

            if (columns > 2) {
                // Example: format 3 gives a 2-span grid, format 4 or higher gives 3 spans, and 1
                // or 2 stay linear.
                gridLayoutManager = new GridLayoutManager(context, (columns == 3) ? 2 : 3, GridLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(layoutManager);
            }

            recyclerView.setNestedScrollingEnabled(false);

        }

        LinearLayout layout = rootView.findViewById(R.id.general_bg);

        // -999999 marks a color the user has not set; defaults are applied only when type is 1
        if (colorValues.get(0) != -999999) {
            layout.setBackgroundColor(colorValues.get(0));
        } else {
            if (type == 1 && colorValues.get(0) == -999999)
                layout.setBackgroundColor(getResources().getColor(R.color.colorPeriwinkleGray));
        }

        if (colorValues.get(2) != -999999) {
            fab.setBackgroundTintList(ColorStateList.valueOf(colorValues.get(2)));
        } else {
            if (type == 1 && colorValues.get(2) == -999999)
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
        }

        backgroundMode = prefs.getGeneralImg(context);

        // The assignment runs only when the mode is 1, because of short-circuit evaluation.
        // backgroundPath then holds the path onResume compares against.
        if (backgroundMode == 1 && !TextUtils.isEmpty(backgroundPath = prefs.getLastImage(context))) {
            Bitmap bitmap = utils.decodeBitmap(backgroundPath);
            layout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }

    }

    private void reload(int newQuery) {

        // 0 starts over with no search. Any other value keeps the current query.
        if (newQuery == 0)
            query = "";

        // The old items are cleared before loading so they do not stay visible during the request.
        if (adapter != null)
            adapter.clear();

        Analytics.trackAction();

        if (networkChecker.isConnected(context)) {
            setLoadingVisible(1);
            loadList(newQuery);
        } else {
            setLoadingVisible(0);
            startListTask(0);
            Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
        }

    }

    private void loadList(int type) {

        // Each load resets the saved list position to 0.
        prefs.setPrevPositionEmission(context, 0);

        // Only type 0 calls the network, sending the query as the single parameter. Any other type
        // reads through the list task.
        if (type == 0) {

            prefs.setCanFanImg(context, false);

            ArrayList<String> params = new ArrayList<>(Collections.singletonList(query));
            loadTask = new ApiRequestTask(this, context, 10, 2, type, params);
            loadTask.execute();

        } else {
            startListTask(0);
        }

    }

    /**
     * Any failure while showing the Snackbar, such as a missing view, is ignored.
     */
    private void showNotFound() {
        try {
            if (getActivity() != null)
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        R.string.coincidences_not_found, Snackbar.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * 0 hides the loading animation and shows the fab. Any other value does the reverse.
     */
    private void setLoadingVisible(int type) {
        if (type == 0) {
            loadingGif.setVisibility(View.INVISIBLE);
            fab.show();
        } else {
            loadingGif.setVisibility(View.VISIBLE);
            fab.hide();
        }
    }

    @Override
    public void onLoadStarted() {
        setLoadingVisible(1);
    }

    @Override
    public void onResult(ArrayList<Object> list, int task, int position, int type) {

        // Only results for task 2 with at least one entry are shown. Anything else reports that
        // nothing was found.
        if (task == 2 && list.size() > 0) {

            ArrayList<ScheduleItem> items = new ArrayList<>(list.size());

            for (Object item : list) {
                ScheduleItem i;
                // Null entries are kept as nulls, so item positions match the returned list.
                i = item != null ? (ScheduleItem)item : null;
                items.add(i);
            }

            int scrollTo = 0;

            if (type == 0) {
                // The saved scroll position is restored only for type 0. Other types start at the
                // top.
                scrollTo = prefs.getScrollPosition(context);
            }

            adapter = new EmissionAdapter(this, context, items);
            recyclerView.setAdapter(adapter);

            if (scrollTo <= items.size()) {
                // The manager is chosen with the same columns test as applyLayout, so the one
                // attached to the RecyclerView receives the scroll.
                if (columns > 2) {
                    gridLayoutManager.scrollToPosition(scrollTo);
                } else {
                    layoutManager.scrollToPosition(scrollTo);
                }
            }

        } else {
            showNotFound();
        }

        // Runs on both paths, so the loading animation is always hidden after a result.
        setLoadingVisible(0);

    }

    @Override
    public void onItemClick(EmissionAdapter.EmissionViewHolder holder, ScheduleItem item, int position) {

        Analytics.trackAction();

        // Navigation state is written to preferences before the detail fragment replaces this one.
        prefs.setPage(context, 98);
        prefs.setCanFanImg(context, false);
        prefs.setPrevPage(context, 2);
        prefs.setPrevOrigin(context, -1);

        prefs.setLastId(context, item.getId());
        // The query and tapped position are stored so this screen can restore them when it is
        // created again.
        prefs.setSavedQuery(context, query);
        prefs.setPrevPositionEmission(context, position);

        Fragment fragment = new AnimeDetailFragment2();

        Bundle args = new Bundle();
        args.putInt("id", item.getId());
        fragment.setArguments(args);

        // The back stack entry makes Back return here, which recreates the view and runs
        // onCreateView's source choice again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();

    }

}
