/*
 * Shows a paged, filterable directory of content items in a RecyclerView and keeps the chosen
 * filters in fields so they can be saved and restored. onCreateView binds the views and restores
 * filters from the arguments or from saved preferences. It then either replays a stored response
 * body through loadRecentEpisodes or calls startRequest. startRequest checks a keyed response
 * cache before it starts an ApiRequestTask, and the task's callbacks pass parsed results to
 * showResults, which fills the adapter and wires up endless scrolling. Spinner, search and button
 * callbacks change the filter fields and call reloadResults, which resets paging before requesting
 * again. Theme colors are cached in colorCache and compared again in onResume after the settings
 * screen.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.SettingsActivity;
import aplicaciones.paleta.legionanime.adapters.DirectoryAdapter;
import aplicaciones.paleta.legionanime.adapters.EndlessScrollListener;
import aplicaciones.paleta.legionanime.adapters.MultiChoiceSpinnerAdapter;
import aplicaciones.paleta.legionanime.adapters.MultiSpinnerAdapter;
import aplicaciones.paleta.legionanime.adapters.SingleSpinnerAdapter;
import aplicaciones.paleta.legionanime.models.ContentItem;

import app.api.ApiRequestTask;
import app.util.AdManager;
import app.util.AnimeTitles;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;
import app.util.DialogFactory;
import app.util.JsonResponse;
import app.util.NetworkChecker;

import app.analytics.Analytics;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own listener for item clicks, buttons, spinner selections, the search field's IME
 * action and the request task's callbacks. All of these funnel into the same filter fields and
 * into reloadResults or startRequest.
 */
public class DirectoryFragment extends Fragment implements DirectoryAdapter.OnItemClickListener,
        View.OnClickListener,
        ExpandableLayout.OnExpansionUpdateListener,
        MultiSpinnerAdapter.OnMultiSelectListener,
        SingleSpinnerAdapter.OnSingleSelectListener,
        MultiChoiceSpinnerAdapter.OnMultiChoiceSelectedListener,
        TextView.OnEditorActionListener, ApiRequestTask.Callback2{

    /**
     * Holds a raw response body, not a URL. loadRecentEpisodes parses it directly without any
     * network call; it is filled from the saved filters or from the cached plain directory.
     */
    private String pendingUrl;
    /**
     * Option lists for the filter spinners. bindViews builds these five, and populateSpinners
     * hands them to the spinner widgets.
     */
    private List<String> yearOptions, statusOptions, typeOptions, orderOptions, letterOptions;
    private List<String> seasonOptions;
    private List<String> genreOptions;
    private List<String> notGenreOptions;
    private List<String> studioOptions;
    /**
     * Each entry is split on "--": the part before it is the display name shown in studioOptions,
     * and the part after it is the id that getStudioId sends in requests.
     */
    private List<String> studioCodes;

    private SearchView searchView;
    private View rootView;

    private FloatingActionButton fab;
    private LinearLayout antiRequestLayout;
    private GifImageView loadingGif;
    private AdManager contentGate;
    private AppPreferences prefs;
    private DateChecker session;

    /**
     * Five theme colors, read for preference indices 1 to 5 and stored at positions 0 to 4.
     * onResume compares them with fresh values to decide what must be redrawn.
     */
    private ArrayList<Integer> colorCache = new ArrayList<>();

    private RecyclerView recycler;
    private DirectoryAdapter adapter;

    /**
     * Raw JSON of every item currently shown. reloadResults replaces it with a new list, and
     * onItemClick saves it together with the filters.
     */
    private ArrayList<JSONObject> loadedItems;

    private EndlessScrollListener scrollListener;
    private RecyclerView.LayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private MultiChoiceSpinnerAdapter typeSpinner, genreSpinner, notGenreSpinner, statusSpinner, seasonSpinner;
    private MultiSpinnerAdapter yearSpinner;
    private SingleSpinnerAdapter orderSpinner;
    private SingleSpinnerAdapter letterSpinner;
    private SingleSpinnerAdapter studioSpinner;
    private AutoCompleteTextView searchInput;

    private TextView expandButton, familyText;
    private Button filterButton;
    private ExpandableLayout filtersLayout;

    private AppUtils responseParser;

    private Activity activity;
    /**
     * offset is always pageSize * pageNumber, recomputed in onPageScrolled. pageSize is 24 unless
     * a larger value is restored from saved filters, and showResults sets it back to 24 once that
     * restore is done. The last* indices hold the previous spinner positions so that a repeated
     * selection does not trigger a reload.
     */
    private int offset = 0,
            orderIndex = 0,
            pageSize = 24,
            lastOrderIndex = 0,
            pageNumber = 0,
            savedScrollPosition = 0,
            letterIndex = 0,
            lastLetterIndex = 0,
                studioIndex = 0,
                lastStudioIndex = 0;

    /**
     * Filter values sent with each request. Multi-choice spinners report them as strings, and an
     * empty string means no filter. The last* copies let the selection callbacks skip reloads when
     * the value is unchanged.
     */
    private String genreFilter = "", notGenreFilter="", yearFilter = "", statusFilter="" , typeFilter = "",
            searchQuery = "", seasonFilter = "",
            lastGenreFilter = "", lastNotGenreFilter="", lastSeasonFilter = "",  lastYearFilter = "", lastStatusFilter = "", lastTypeFilter = "";
    private MenuItem searchMenuItem;
    /**
     * Set by showError and cleared by user actions or a successful append. While it is set,
     * asyncRequestCompleted shows no further error snackbars.
     */
    private boolean retryPending = false;

    /**
     * True only when the current request uses default filters. A successful response in that state
     * is stored as the plain directory, which onCreateView can later replay without a network
     * call.
     */
    private boolean isFreshSearch = false;

    private ApiRequestTask loadTask;
    private NetworkChecker internetChecker;

    private Context context;

    /**
     * Set when the settings screen is opened from the menu, so onResume only compares theme
     * settings after a return from there.
     */
    private boolean returningFromSettings = false;
    /**
     * Snapshots of the separation, column and background-image settings, compared in onResume to
     * detect changes.
     */
    private int lastLayoutMode = 0, columnCount = 4, backgroundMode = 0;
    private String backgroundPath = "";

    /**
     * Every listener here is the fragment itself; onClick tells the sources apart by view id.
     */
    private void bindClickListeners() {
        recycler.setOnClickListener(this);
        fab.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        filtersLayout.setOnExpansionUpdateListener(this);
    }

    /**
     * A visibility of 0 hides the loading animation and shows the fab; any other value does the
     * opposite. Both branches then move focus off the search field.
     */
    private void setLoading(int visibility) {
        if (visibility == 0) {
            loadingGif.setVisibility(View.INVISIBLE);
            fab.show();
        } else {
            loadingGif.setVisibility(View.VISIBLE);
            fab.hide();
        }
        refocusList();
    }

    /**
     * Replays pendingUrl as if it had just arrived, and scrolls to savedScrollPosition when
     * parsing succeeds. Nothing happens on failure beyond hiding the loader.
     */
    private void loadRecentEpisodes() {
        prefs.setCanFanImg(context, true);
        setLoading(1);
        String response = pendingUrl;
        // parseResponse returns a list whose index 0 is a success Boolean and whose index 1 is the
        // item array on success or, as showError uses it, a message otherwise.
        ArrayList<Object> result = responseParser.parseResponse(response, 1, "Sin episodios recientes.");
        boolean success = (boolean) result.get(0);
        if (success) {
            showResults(result, savedScrollPosition);
        }
        setLoading(0);
    }

    @Override
    public void onExpansionUpdate(float expansionFraction, int state) {
    }

    /**
     * A null task means no request was started from this fragment yet. Any exception from cancel
     * is swallowed.
     */
    private void cancelLoadTask() {
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs bindViews to have run first, since the spinners and most option lists are created
     * there. When the family-friendly preference is on, the genre list is narrowed and the notice
     * is shown. The current filter values are passed in so that restored filters show as selected.
     */
    private void populateSpinners() {

        boolean isSafe = prefs.isFamilyFriendly(context);
        if (isSafe) {
            familyText.setVisibility(View.VISIBLE);
        }
        genreOptions = DialogFactory.getGenreList(isSafe);
        notGenreOptions = DialogFactory.getAllGenres();
        seasonOptions = DialogFactory.getSeasons();
        genreSpinner.setData(genreOptions, "Todos", genreSpinner, this, 1, genreFilter);
        notGenreSpinner.setData(notGenreOptions, "Ninguno", notGenreSpinner, this, 1, notGenreFilter);
        seasonSpinner.setData(seasonOptions, "Todas", seasonSpinner, this, 0, seasonFilter);
        yearSpinner.setData(yearOptions, "Todos", this, yearFilter);
        statusSpinner.setData(statusOptions, "Todos", statusSpinner, this, 0, statusFilter);
        typeSpinner.setData(typeOptions, "Todos", typeSpinner, this, 0, typeFilter);
        orderSpinner.setData(orderOptions, "Por defecto", orderSpinner, this, orderIndex);
        letterSpinner.setData(letterOptions, "Todas", letterSpinner, this, letterIndex);
        studioSpinner.setData(studioOptions, "Todos", studioSpinner, this, studioIndex);
    }

    /**
     * The button's text and arrow icon always mirror the state the layout is switching to.
     */
    private void toggleFilters() {
        if (filtersLayout.isExpanded()) {
            filtersLayout.collapse();
            expandButton.setText(R.string.show_filters);
            expandButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            filtersLayout.expand();
            expandButton.setText(R.string.hide_filters);
            expandButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
    }

    /**
     * No work is needed when a request starts; the loader is already shown by the caller.
     */
    @Override
    public void asyncRequestStarted(int responseCode, int type) {
    }

    /**
     * Runs for both first pages and later pages. The result is appended or used to build the
     * adapter by showResults, and only the first page stores the studio list. All exceptions are
     * swallowed, so a malformed response leaves the screen as it was.
     */
    @Override
    public void asyncRequestCompleted(JSONObject response, int responseCode, int type) {
        try {
            prefs.setCanFanImg(context, true);
            setLoading(0);
            ArrayList<Object> result = responseParser.parseResponse(String.valueOf(response), 1, "Ya no hay más directorios por cargar.");
            // pageNumber 0 means this is the first page of a new search, so the search view is
            // expanded.
            if (pageNumber == 0) {
                searchView.setIconified(false);
            }
            boolean success = (boolean) result.get(0);
            if (success) {
                if (isFreshSearch) {
                    // Only unfiltered results are cached as the plain directory. isFreshSearch is
                    // then cleared so later pages of the same list do not overwrite the cache.
                    prefs.setPlainDirectory(context, String.valueOf(response));
                }
                isFreshSearch = false;
                showResults(result, 0);
                if (pageNumber == 0)
                    prefs.setCurrentStudios(context, responseParser.getJsonField(response.toString(), "studios"));

            } else {
                // Errors are shown only when no saved search is being restored and no error is
                // already pending, so repeated failed pages do not stack snackbars.
                if (rootView != null && prefs.getHasSearch(context) == 0 && !retryPending) {
                    showError(result);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The task reports a retry; the user sees a toast while the task tries again on its own.
     */
    @Override
    public void asyncRequestTryAgain(int responseCode, int type, int nAgain) {
        Toast.makeText(context, R.string.msg_first_error_network, Toast.LENGTH_LONG).show();
    }

    /**
     * The loader is hidden so the user can act again, and the task's error text is shown as is.
     */
    @Override
    public void asyncRequestWithError(String errorContent, int reasonCode, int type) {
        setLoading(0);
        Toast.makeText(context, errorContent, Toast.LENGTH_LONG).show();
    }

    /**
     * The filter button takes the typed query and keeps all spinner filters (type 1). The fab
     * wipes every filter (type 0) and marks the search fresh, so its unfiltered result is cached
     * as the plain directory.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expand_button:
                toggleFilters();
                break;
            case R.id.bn_filter:
                retryPending = false;
                searchQuery = searchInput.getText().toString().trim();
                toggleFilters();
                reloadResults(1);
                break;
            case R.id.fab:
                retryPending = false;
                isFreshSearch = true;
                reloadResults(0);
                break;
        }
    }

    /**
     * Retaining the instance keeps the filter and paging fields across configuration changes.
     * Options-menu callbacks are enabled for the search and paint items.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Wires the toolbar search view to the same search path as the filter button. The editor
     * action, a picked suggestion and the search button all set searchQuery and call
     * reloadResults(1). Other menu items are hidden while search is open. Any exception during
     * setup is ignored, leaving the menu partly configured.
     */
    @Override
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.search_and_paint, menu);
        final Menu finalMenu = menu;
        final MenuItem item = menu.findItem(R.id.search);
        searchMenuItem = menu.findItem(R.id.search);
        try {
            SearchManager searchManager = (SearchManager) ((FragmentActivity) Objects.requireNonNull(getActivity())).getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) searchMenuItem.getActionView();
            // The SearchView's internal text field is used directly so the fragment can attach its
            // own editor-action listener and read the typed text.
            searchInput = searchView.findViewById(io.bravovia.R.id.search_src_text);
            searchInput.setOnEditorActionListener(this);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }

            searchView.setIconifiedByDefault(false);
            // When a query is already active, opening the search view fills the field with it
            // instead of starting blank.
            searchView.setOnSearchClickListener(view -> {
                if (searchQuery != null && !TextUtils.isEmpty(searchQuery)) {
                    searchView.setIconified(true);
                    searchInput.setText(searchQuery);
                }
                setOtherMenuItemsVisible(finalMenu, searchMenuItem, false);
            });
            final SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(io.bravovia.R.id.search_src_text);
            searchAutoComplete.setDropDownBackgroundResource(android.R.color.background_light);

            // One-element arrays let the anonymous adapter below write these colors even though
            // they are captured as final. The colors are re-read from preferences on every getView
            // call.
            final int[] backgroundSearch = {-999999};
            final int[] textSearch = {-999999};

            final String[] oldTops = AnimeTitles.loadDefaultTips(getContext());
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.my_search_view, R.id.item, oldTops) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    AppPreferences prefs = new AppPreferences();
                    backgroundSearch[0] = prefs.getThemeColorPref(context, 1, 10);
                    textSearch[0] = prefs.getThemeColorPref(context, 2, 10);
                    View v = super.getView(position, convertView, parent);
                    TextView tv = v.findViewById(R.id.item);
                    if (textSearch[0] != -999999) {
                        tv.setTextColor(textSearch[0]);
                    }
                    if (backgroundSearch[0] != -999999) {
                        tv.setBackgroundColor(backgroundSearch[0]);
                    }
                    return v;
                }
            };

            searchAutoComplete.setAdapter(itemsAdapter);
            // The suggestion dropdown is resized on each layout of its anchor to the screen width
            // minus 32 pixels; a 1080-pixel-wide screen gives 1048.
            final View v = searchView.findViewById(searchInput.getDropDownAnchor());

            if (v != null) {
                v.addOnLayoutChangeListener((v1, left, top, right, bottom, oldLeft,
                                             oldTop, oldRight, oldBottom) -> {
                    int width = getActivity().getResources().getDisplayMetrics().widthPixels;
                    searchInput.setDropDownWidth(width - 32);
                });
            }

            searchAutoComplete.setOnItemClickListener((parent, view, pos, id) -> {
                // Picking a suggestion copies it into the field and runs the search immediately,
                // with the spinner filters kept.
                searchAutoComplete.setText("" + (String) parent.getItemAtPosition(pos));
                searchQuery = searchInput.getText().toString().trim();
                reloadResults(1);
            });

            // Returning false lets the SearchView carry out its normal close handling after the
            // other items are shown again.
            searchView.setOnCloseListener(() -> {
                setOtherMenuItemsVisible(finalMenu, searchMenuItem, true);
                return false;
            });

            // Expanding and collapsing the action view toggles the other menu items in the same
            // way as the search and close listeners do.
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    setOtherMenuItemsVisible(finalMenu, searchMenuItem, true);
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    setOtherMenuItemsVisible(finalMenu, searchMenuItem, false);
                    return true;
                }
            });

        } catch (Exception ignored) {
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Setup order matters here. The view and helpers are created first, then bindViews builds the
     * option lists, then applyLayout creates the layout managers. Filters must be restored before
     * populateSpinners shows them. The loading decision comes last.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        rootView = view;
        activity = getActivity();
        context = getContext();
        prefs = new AppPreferences();
        session = new DateChecker(context);
        responseParser = new AppUtils(context);

        internetChecker = new NetworkChecker();
        backgroundMode = prefs.getGeneralImg(context);
        backgroundPath = prefs.getLastImage(context);
        bindViews(view);
        // columnChange is true, so the layout managers that showResults later needs are created
        // here. finalMode 0 leaves unset theme colors at the layout's own values.
        applyLayout(0, true);
        bindClickListeners();
        loadedItems = new ArrayList<>();
        // Clearing the adapter makes the first showResults build a new adapter and scroll listener
        // rather than appending.
        adapter = null;

        boolean coldStart = true;
        Bundle getBundle = this.getArguments();

        // Arguments take priority in this order: search, then genre, then studio. Saved filters
        // are used only when no argument is given and a saved search exists.
        if (getBundle != null && !TextUtils.isEmpty(getBundle.getString("search"))) {
            searchQuery = getBundle.getString("search");
        } else if (getBundle != null && !TextUtils.isEmpty(getBundle.getString("genre"))) {
            genreFilter = getBundle.getString("genre");

        } else if (getBundle != null && !TextUtils.isEmpty(getBundle.getString("studio"))) {
           // The studio name is mapped to its index in studioCodes, which bindViews filled just
           // above.
           studioIndex = DialogFactory.findStudioIndex(getBundle.getString("studio"), studioCodes);
        } else {
            if (prefs.getHasSearch(context) == 1) {
                // The saved list is positional: 0 order, 1 genre, 2 year, 3 type, 4 status, 5
                // query, 6 page size, 7 scroll position, 8 stored response, 9 letter, 10 season,
                // 11 excluded genres, 12 studio. The parseInt calls throw if those entries are not
                // numeric.
                ArrayList<String> values = prefs.getPrevFilters(context);
                orderIndex = Integer.parseInt(values.get(0));
                genreFilter = values.get(1);
                yearFilter = values.get(2);
                typeFilter = values.get(3);
                statusFilter = values.get(4);
                searchQuery = values.get(5);
                pageSize = Integer.parseInt(values.get(6));
                savedScrollPosition = Integer.parseInt(values.get(7));
                pendingUrl = values.get(8);
                letterIndex = Integer.parseInt(values.get(9));
                studioIndex = Integer.parseInt((values.get(12)));
                seasonFilter = values.get(10);
                notGenreFilter = values.get(11);
                coldStart = false;
            }
        }
        populateSpinners();

        // isFreshSearch is true only on a cold start with every filter and paging value at its
        // default. For example, a genre argument makes genreFilter non-empty, so the result is
        // false and the response is not cached as the plain directory.
        isFreshSearch = coldStart && offset == 0 && orderIndex == 0 && pageSize == 24 && TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(genreFilter) && TextUtils.isEmpty(notGenreFilter) && TextUtils.isEmpty(seasonFilter) && TextUtils.isEmpty(yearFilter) && TextUtils.isEmpty(statusFilter) && TextUtils.isEmpty(typeFilter) && letterIndex == 0 && studioIndex == 0;
        String cached = prefs.getPlainDirectory(context);

        // A return flag with a stored response replays that response. Otherwise an unfiltered
        // start with a cached plain directory replays the cache. Only in the remaining case is the
        // network used, and offline that case still tries to replay pendingUrl and shows a toast.
        if (prefs.getIsReturn(context) == 1 && pendingUrl != null && !pendingUrl.equals("")) {
            loadRecentEpisodes();
        } else if (!TextUtils.isEmpty(cached) && prefs.getHasSearch(context) != 1 && isFreshSearch) {
            pendingUrl = prefs.getPlainDirectory(context);
            loadRecentEpisodes();
        } else {
            if (internetChecker.isConnected(context)) {
                setLoading(1);
                startRequest();
            } else {
                loadRecentEpisodes();
                setLoading(0);
                Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
            }

        }

        return view;
    }

    /**
     * Stops adapter loading and any running request so their callbacks do not touch views after
     * the fragment is gone.
     */
    @Override
    public void onDestroy() {
        try {
            if (adapter != null) adapter.cancelLoading();
            cancelLoadTask();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * IME_NULL covers the hardware Enter key, so either key runs the search with the spinner
     * filters kept.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            searchQuery = searchInput.getText().toString().trim();
            reloadResults(1);
            return true;
        }
        return false;
    }

    /**
     * Only the paint item opens settings, at section 2. The flag lets onResume compare the theme
     * settings on return; any other item clears it.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        returningFromSettings = false;
        if (item.getItemId() == R.id.paint) {
            returningFromSettings = true;
            Intent settingsActivity = new Intent(getActivity(), SettingsActivity.class);
            settingsActivity.putExtra("section", 2);
            Objects.requireNonNull(getActivity()).startActivity(settingsActivity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs the comparison only after a return from settings. It changes as little as it can: a
     * relayout for background or accent changes, a color refresh for item colors, and a full
     * reload when the column count changes.
     */
    @Override
    public void onResume() {

        if (returningFromSettings) {
            boolean changedLayout = false;
            boolean changedItems = false;
            int i = 1;
            int max = 6;
            // Indices 1 to 5 map to colorCache positions 0 to 4. A change at index 1 or 5 affects
            // the screen layout, and a change at 2, 3 or 4 affects the list items. For example, if
            // only index 3 changed, just the adapter colors are reloaded below.
            while (i < max) {
                if (colorCache.get(i - 1) != prefs.getThemeColorPref(context, i, 2)) {
                    colorCache.set(i - 1, prefs.getThemeColorPref(context, i, 2));
                    if (i == 1 || i == 5) {
                        changedLayout = true;
                    }

                    if (i >= 2 && i <= 4) {
                        changedItems = true;
                    }
                }
                i = i + 1;
            }

            boolean columnChange = false;
            // The column setting is re-read here; the same call is made in
            // bindViews and applyLayout.
            if (columnCount != prefs.getFormatType(context, 2)) {
                // A new column count replaces the layout manager, so the items and the scroll
                // listener must be rebuilt, and every kind of change is flagged.
                columnChange = true;
                changedLayout = true;
                changedItems = true;
            }

            // A change of background mode, or a new image path while the mode stays 1, needs a
            // relayout.
            if (this.backgroundMode == prefs.getGeneralImg(context)) {

                if (backgroundMode == 1 && backgroundMode == prefs.getGeneralImg(context)) {
                    if (!(backgroundPath.equals(prefs.getLastImage(context)))) {
                        changedLayout = true;
                    }
                }

            } else {
                changedLayout = true;
            }

            if (changedLayout) {
                applyLayout(1, columnChange);
            }

            // When the separation setting changes, the top margin of the layout is applied again
            // for the new setting.
            if (lastLayoutMode != prefs.getSeparationScreen(context)) {
                lastLayoutMode = prefs.getSeparationScreen(context);
                contentGate.applyTopMargin(antiRequestLayout, 3, false);
            }

            if (changedItems) {
                // The adapter is cleared so that showResults finds it empty and builds a new
                // adapter and scroll listener bound to the new layout manager.
                if (columnChange) {
                    if (adapter != null) {
                        adapter.clear();
                    }
                    offset = 0;
                    pageNumber = 0;
                    reloadResults(1);
                } else if (adapter != null) {
                    adapter.loadColors();
                    adapter.notifyDataSetChanged();

                }
            }
            returningFromSettings = false;
            // The menu is rebuilt so the suggestion adapter picks up the new theme colors.
            Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Besides finding the views, this builds all option lists except genres and seasons and takes
     * the first snapshot of theme settings. It must run before applyLayout and populateSpinners,
     * which read what it sets.
     */
    private void bindViews(View view) {
        antiRequestLayout = view.findViewById(R.id.ll_antirequest);
        fab = view.findViewById(R.id.fab);
        loadingGif = view.findViewById(R.id.giv);
        filtersLayout = view.findViewById(R.id.expandable_layout_0);
        familyText = view.findViewById(R.id.tv_family);
        expandButton = view.findViewById(R.id.expand_button);
        expandButton.setText(R.string.hide_filters);
        expandButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        filterButton = view.findViewById(R.id.bn_filter);
        recycler = view.findViewById(R.id.reciclador);
        yearOptions = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        // The years run from the current year down to 1981 inclusive, so the list holds
        // currentYear - 1980 entries.
        for (int i = currentYear; i >= 1981; i--) {
            yearOptions.add(String.valueOf(i));
        }
        statusOptions = Arrays.asList("En emisión", "Finalizado", "Próximamente");
        final String hasAccessToPro = prefs.getFieldF(context);
        // Index 0 of the session info must parse as an int, or this throws during view creation.
        // The fourth type option is offered only when it is non-zero and the other flag equals
        // "1".
        final int vipActive = Integer.parseInt(prefs.getSessionInfo(context).get(0));
        if (vipActive != 0 && hasAccessToPro.equals("1")) {
            typeOptions = Arrays.asList("Anime", "OVA", "Película", "Pro");
        } else {
            typeOptions = Arrays.asList("Anime", "OVA", "Película");
        }
        orderOptions = Arrays.asList("Fecha (Menor a Mayor)", "Recientemente vistos por otros", "Fecha (Mayor a Menor)", "A-Z", "Más Visitado", "Z-A", "Mejor Calificación", "Peor Calificación", "Últimos Agregados en app", "Primeros Agregados en app");
        letterOptions = Arrays.asList("Todas", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".");
        studioCodes = DialogFactory.getStudioCodes(context);
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < studioCodes.size(); i++) {
            // Only the name part is shown. An entry without "--" is shown whole, because split
            // then returns a single element.
            String[] array = studioCodes.get(i).split("--");
            items.add(array[0]);
        }

        studioOptions = items;
        genreSpinner = view.findViewById(R.id.ms_genre);
        notGenreSpinner = view.findViewById(R.id.ms_not_genre);
        seasonSpinner = view.findViewById(R.id.ms_season);
        yearSpinner = view.findViewById(R.id.ms_year);
        statusSpinner = view.findViewById(R.id.ms_status);
        typeSpinner = view.findViewById(R.id.ms_type);
        orderSpinner = view.findViewById(R.id.ss_orderby);
        letterSpinner = view.findViewById(R.id.ss_letter);
        studioSpinner = view.findViewById(R.id.ss_studio);
        contentGate = new AdManager(context);
        contentGate.applyTopMargin(antiRequestLayout, 3, false);
        // Cleared first so repeated view creation does not grow the list past five entries.
        colorCache.clear();
        int i = 1;
        int max = 6;
        while (i < max) {
            colorCache.add(prefs.getThemeColorPref(context, i, 2));
            i = i + 1;
        }
        columnCount = prefs.getFormatType(context, 2);
        lastLayoutMode = prefs.getSeparationScreen(context);
    }

    /**
     * Given "Name--17" this returns "17"; an empty entry or one without "--" gives "0". An index
     * outside studioCodes throws.
     */
    private String getStudioId(int index) {
        String value = studioCodes.get(index);
        if (!TextUtils.isEmpty(value) && value.contains("--")) {
            String[] array = value.split("--");
            return array[1];
        } else {
            return "0";
        }
    }

    /**
     * Builds the parameter list in a fixed order that both the cache key and ApiRequestTask rely
     * on. It replays a cached response when one exists for these exact values, and otherwise
     * starts a network request that answers through asyncRequestCompleted.
     */
    private void startRequest() {
        prefs.setCanFanImg(context, true);
        boolean hasCache = true;
        ArrayList<String> requestParams = new ArrayList<>(Arrays.asList(
                String.valueOf(offset),
                String.valueOf(pageSize),
                String.valueOf(orderIndex),
                genreFilter,
                yearFilter,
                typeFilter,
                statusFilter,
                String.valueOf(letterIndex),
                searchQuery,
                seasonFilter,
                notGenreFilter,
                getStudioId(studioIndex)));

        // Try a stored response for this exact filter set before starting a request
        if (session.isCacheEnabled()) {
            // The query is lowercased for the key only, so searches that differ only in case share
            // one cache entry. Every other parameter goes in as is; for example, offset 24 with
            // page size 24 starts the key with "pg_24_lim_24_ord_".
            String temporalQuery = !TextUtils.isEmpty(requestParams.get(8)) ? requestParams.get(8).toLowerCase() : "";
            String key = "pg_" + requestParams.get(0) +
                    "_lim_" + requestParams.get(1) +
                    "_ord_" + requestParams.get(2) +
                    "_gen_" + requestParams.get(3) +
                    "_yr_" + requestParams.get(4) +
                    "_typ_" + requestParams.get(5) +
                    "_stat_" + requestParams.get(6) +
                    "_let_" + requestParams.get(7) +
                    "_srch_" + temporalQuery +
                    "_seas_" + requestParams.get(9)+
                    "_notg_" + requestParams.get(10)+
                    "_stu_" + requestParams.get(11);

            String cached = prefs.findSearchEntry(context, key);
            if (!TextUtils.isEmpty(cached)) {
                // A cache entry is expected to hold the response body after the "|_filter_|"
                // separator. Entries without it, and bodies that fail to parse, fall through to a
                // network request.
                String[] source = cached.split("\\|_filter_\\|");
                if (source.length >= 2) {
                    prefs.setCanFanImg(context, true);
                    setLoading(1);
                    String response = source[1];
                    ArrayList<Object> result = responseParser.parseResponse(response, 1, "Sin episodios recientes.");
                    boolean success = (boolean) result.get(0);
                    if (success) {
                        showResults(result, savedScrollPosition);
                    } else {
                        hasCache = false;
                    }
                    setLoading(0);
                } else {
                    hasCache = false;
                }

            } else {
                hasCache = false;
            }
        } else {
            hasCache = false;
        }
        if (!hasCache) {
            // The task is kept in loadTask so cancelLoadTask and onDestroy can stop it. Its
            // results come back through the Callback2 methods of this fragment.
            loadTask = new ApiRequestTask(this, context, 10, 1, offset, requestParams);
            loadTask.execute();
        }
    }

    /**
     * Toggles every menu item except the given one; the search item itself is never touched.
     */
    private void setOtherMenuItemsVisible(Menu menu, MenuItem currentItem, boolean visible) {
        int i = 0;
        int size = menu.size();
        while (i < size) {
            MenuItem item = menu.getItem(i);
            if (item != currentItem) {
                item.setVisible(visible);
            }
            i = i + 1;

        }
    }

    /**
     * With columnChange true it builds new layout managers: settings above 2 give a grid, where 3
     * becomes 2 columns and any other value 3 columns (4 gives 3), and settings of 2 or less give
     * a vertical list. finalMode 1 restores default colors for unset values, which is needed when
     * returning from settings. Mode 0 leaves them as inflated.
     */
    private void applyLayout(int finalMode, boolean columnChange) {
        if (columnChange) {
            recycler.setItemViewCacheSize(20);
            recycler.setDrawingCacheEnabled(true);
            recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            linearLayoutManager = new LinearLayoutManager(context);
            columnCount = prefs.getFormatType(context, 2);
            if (columnCount > 2) {
                gridLayoutManager = new GridLayoutManager(context, columnCount == 3 ? 2: 3, GridLayoutManager.VERTICAL, false);
                recycler.setLayoutManager(gridLayoutManager);
            } else {
                recycler.setLayoutManager(linearLayoutManager);
            }
            recycler.setNestedScrollingEnabled(false);
        }
        LinearLayout v = rootView.findViewById(R.id.general_bg);

        // colorCache position 0 is the background color; a stored -999999 skips it.
        if (colorCache.get(0) != -999999) {
            v.setBackgroundColor(colorCache.get(0));
        } else {
            if (finalMode == 1 && colorCache.get(0) == -999999) {
                v.setBackgroundColor(getResources().getColor(R.color.colorPeriwinkleGray));
            }
        }

        // Position 3 colors the family-friendly notice.
        if (colorCache.get(3) != -999999) {
            familyText.setTextColor(colorCache.get(3));
        } else {
            if (finalMode == 1 && colorCache.get(3) == -999999) {
                familyText.setTextColor(getResources().getColor(R.color.colorSanguineBrown));
            }
        }

        // Position 4 tints the fab and, through a color filter, both buttons. Without it,
        // finalMode 1 puts back the default drawables because the filter cannot simply be removed.
        if (colorCache.get(4) != -999999) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(colorCache.get(4), PorterDuff.Mode.SRC_ATOP);
            fab.setBackgroundTintList(ColorStateList.valueOf(colorCache.get(4)));
            filterButton.getBackground().getCurrent().setColorFilter(filter);
            expandButton.getBackground().getCurrent().setColorFilter(filter);
        } else {
            if (finalMode == 1 && colorCache.get(4) == -999999) {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
                filterButton.setBackground(getResources().getDrawable(R.drawable.custom_button_background_max));
                expandButton.setBackground(getResources().getDrawable(R.drawable.custom_button_background_light));
            }

        }
        // Background mode 1 with a non-empty path replaces the background color with the decoded
        // image, so the image wins over colorCache position 0.
        backgroundMode = prefs.getGeneralImg(context);
        if (backgroundMode == 1) {
            backgroundPath = prefs.getLastImage(context);
            if (!TextUtils.isEmpty(backgroundPath)) {
                Bitmap result = responseParser.decodeBitmap(backgroundPath);
                v.setBackground(new BitmapDrawable(context.getResources(), result));
            }
        }
    }

    /**
     * Type 0 clears every filter, its last* copy and the spinners. Type 1 keeps the filters. Type
     * 2 keeps them and skips the loading animation, since it comes from a spinner change. All
     * types reset offset and page so the response starts a new list.
     */
    private void reloadResults(int type) {
        loadedItems = new ArrayList<>();
        if (type != 0) {
            isFreshSearch = false;
        }
        if (type == 0) {
            searchQuery = "";
            genreFilter = "";
            notGenreFilter = "";
            seasonFilter = "";
            yearFilter = "";
            statusFilter = "";
            typeFilter = "";
            orderIndex = 0;
            letterIndex = 0;
            studioIndex = 0;

            lastGenreFilter = "";
            lastNotGenreFilter = "";
            lastSeasonFilter = "";
            lastYearFilter = "";
            lastStatusFilter = "";
            lastTypeFilter = "";
            lastOrderIndex = 0;
            lastLetterIndex = 0;
            lastStudioIndex = 0;
            searchInput.setText("");
            populateSpinners();
        }
        if (adapter != null) {
            adapter.clear();
        }
        offset = 0;
        pageNumber = 0;
        // The field's window token is used because the keyboard may be open for the search field
        // when this runs.
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            mgr.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }

        Analytics.trackAction();
        if (internetChecker.isConnected(context)) {
            if (type != 2) {
                setLoading(1);
            }
            startRequest();
        } else {
            setLoading(0);
            Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by the endless scroll listener. offset becomes pageSize * page; for example page 2
     * with size 24 gives 48. A request is made only when the first batch was full (24 or more) or
     * past page 1, so a short single page never asks for more.
     */
    public void onPageScrolled(final int page, int totalItemsCount, final int lastLoadedItemsCount) {
        if (pageNumber != page) {
            pageNumber = page;
            offset = pageSize * page;
            isFreshSearch = false;
            if (lastLoadedItemsCount >= 24 || page > 1) {
                startRequest();
            }
        }
    }

    /**
     * Items of kind 1 are blocked with a dialog unless the license check passes. Otherwise the
     * filters, the shown range and all loaded JSON are saved, along with page markers, before the
     * detail fragment replaces this one on the back stack.
     */
    @Override
    public void onItemClick(DirectoryAdapter.DirectoryViewHolder holder, ContentItem item, int itemCount, int lastAddedPosition, int firstAddedPosition) {
        if (item.getKind_content() == 1 && !contentGate.hasValidLicense()) {
            AlertDialog.Builder builder = DialogFactory.createDialogBuilder(getActivity());
            builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
            builder.setTitle("Atención");
            builder.setMessage("Este contenido fue removido del acceso al público por Tienda (PlayStore), no por voluntad propia.");
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Analytics.trackAction();
            AppPreferences prefs = new AppPreferences();
            JsonResponse bodyBuilder = new JsonResponse();
            bodyBuilder.setResult(1, loadedItems);
            // loadedItems is wrapped as a response body so it can later be replayed through the
            // same parseResponse path that network data uses.
            prefs.saveFilters(context, orderIndex, genreFilter, notGenreFilter, seasonFilter, yearFilter, typeFilter, statusFilter, searchQuery, firstAddedPosition, lastAddedPosition, letterIndex, studioIndex, bodyBuilder.toJsonString());
            prefs.setLastId(context, item.getId());
            prefs.setPage(context, 97);
            prefs.setPrevPage(context, 1);
            prefs.setPrevOrigin(context, -1);
            Fragment nextFragment = new AnimeDetailFragment2();
            Bundle args = new Bundle();
            args.putInt("id", item.getId());
            nextFragment.setArguments(args);
            FragmentManager fragmentManager = getFragmentManager();
            Objects.requireNonNull(fragmentManager).beginTransaction()
                    .replace(R.id.content_frame, nextFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Only hides the keyboard when some view has focus, since the token comes from that view.
     */
    public void hideKeyboard(Activity activity) {
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * Moves focus off the search field to the layout and hides the keyboard, so the list does not
     * stay covered after loading.
     */
    private void refocusList() {
        if (searchInput != null) {
            searchInput.clearFocus();
        }
        antiRequestLayout.setFocusable(true);
        antiRequestLayout.requestFocus();
        hideKeyboard(activity);
    }

    /**
     * Handles the single-choice spinners. The last* comparison skips a reload when the same
     * position is delivered again, such as when populateSpinners sets the initial selection.
     */
    @Override
    public void onItemPicked(int position, View spinner) {
        switch (spinner.getId()) {
            case R.id.ss_letter:
                letterIndex = position;
                if (lastLetterIndex != letterIndex) {
                    lastLetterIndex = letterIndex;
                    reloadResults(2);
                }
                break;
            case R.id.ss_orderby:
                orderIndex = position;
                if (lastOrderIndex != orderIndex) {
                    lastOrderIndex = orderIndex;
                    reloadResults(2);
                }
                break;
            case R.id.ss_studio:
                studioIndex = position;
                if (lastStudioIndex != studioIndex) {
                    lastStudioIndex = studioIndex;
                    reloadResults(2);
                }
                break;
        }
    }


    /**
     * The message is index 1 of the parse result. Setting retryPending stops further snackbars
     * until a user action or a successful append clears it.
     */
    private void showError(ArrayList<Object> result) {
        try {
            if (getActivity() != null) {
                Snackbar.make(Objects.requireNonNull(getActivity()).findViewById(android.R.id.content), result.get(1).toString(), Snackbar.LENGTH_LONG).show();
                retryPending = true;
                refocusList();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The year spinner uses its own callback form, without a view argument; it follows the same
     * change check as the other filters.
     */
    @Override
    public void onSelectionChanged(boolean[] mSelected, String selectedItems) {
        yearFilter = selectedItems;
        if (!lastYearFilter.equals(selectedItems)) {
            lastYearFilter = yearFilter;
            reloadResults(2);
        }
    }

    /**
     * Handles the multi-choice spinners by view id. Each stores the selection string and reloads
     * only when it differs from its last* copy.
     */
    @Override
    public void onSelectionChanged(boolean[] mSelected, View spinner, String selectedItems) {
        switch (spinner.getId()) {
            case R.id.ms_genre:
                genreFilter = selectedItems;
                if (!lastGenreFilter.equals(genreFilter)) {
                    lastGenreFilter = genreFilter;
                    reloadResults(2);
                }
                break;
            case R.id.ms_type:
                typeFilter = selectedItems;
                if (!lastTypeFilter.equals(typeFilter)) {
                    lastTypeFilter = typeFilter;
                    reloadResults(2);
                }
                break;
            case R.id.ms_status:
                statusFilter = selectedItems;
                if (!lastStatusFilter.equals(statusFilter)) {
                    lastStatusFilter = statusFilter;
                    reloadResults(2);
                }
                break;
            case R.id.ms_season:
                seasonFilter = selectedItems;
                if (!lastSeasonFilter.equals(seasonFilter)) {
                    lastSeasonFilter = seasonFilter;
                    reloadResults(2);
                }
                break;
            case R.id.ms_not_genre:
                notGenreFilter = selectedItems;
                if (!lastNotGenreFilter.equals(notGenreFilter)) {
                    lastNotGenreFilter = notGenreFilter;
                    reloadResults(2);
                }
                break;

        }
    }

    /**
     * Appends to an adapter that already has items. Otherwise it builds a new adapter and scroll
     * listener, which after reloadResults or a column change is always the case. The listener
     * captures the size of the batch that created it, which onPageScrolled uses to decide whether
     * more pages exist.
     */
    private void showResults(ArrayList<Object> response, final int scrollPosition) {
        try {
            JSONArray itemsArray = (JSONArray) response.get(1);

            List<ContentItem> items = new ArrayList<>();
            Gson gson = new Gson();
            int lastLoadedItemsCount = itemsArray.length();
            for (int i = 0; i < itemsArray.length(); i++) {
                // loadedItems keeps the raw JSON of everything shown. It is what gets saved with
                // the filters in onItemClick, so it must stay in step with the adapter;
                // reloadResults resets both together.
                loadedItems.add(itemsArray.getJSONObject(i));
                // Each item is converted back to a string so Gson can map the fields of the JSON
                // object onto ContentItem.
                ContentItem item = gson.fromJson(String.valueOf(itemsArray.getJSONObject(i)), ContentItem.class);
                items.add(item);
            }

            if (adapter != null && adapter.getItemCount() > 0) {
                adapter.addItems(items);
                adapter.notifyDataSetChanged();
                retryPending = false;
            } else {
                adapter = new DirectoryAdapter(this, context, items);
                recycler.setAdapter(adapter);
                // The old listener is removed first; otherwise both listeners would call
                // onPageScrolled and request the same page twice.
                recycler.removeOnScrollListener(scrollListener);
                if (columnCount > 2) {
                    scrollListener = new EndlessScrollListener(gridLayoutManager) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                            DirectoryFragment.this.onPageScrolled(page, totalItemsCount, lastLoadedItemsCount);
                        }
                    };
                } else {
                    scrollListener = new EndlessScrollListener((LinearLayoutManager) linearLayoutManager) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                            DirectoryFragment.this.onPageScrolled(page, totalItemsCount, lastLoadedItemsCount);
                        }
                    };
                }
                recycler.addOnScrollListener(scrollListener);
                // When a saved search is restored, the listener's page is set to pageSize / 24;
                // for example, a restored size of 72 gives page 3, so the next load continues
                // after the restored items. pageSize is then reset and the saved filters cleared,
                // so this runs only once.
                if (prefs.getHasSearch(context) == 1) {
                    scrollListener.setCurrentPage(pageSize / 24);
                    if (columnCount > 2) {
                        gridLayoutManager.scrollToPosition(scrollPosition);
                    } else {
                        linearLayoutManager.scrollToPosition(scrollPosition);
                    }
                    pageSize = 24;
                    prefs.clearFilters(context);
                }
            }
            refocusList();

        } catch (JSONException e) {
            setLoading(0);
            refocusList();
        }

    }
}
