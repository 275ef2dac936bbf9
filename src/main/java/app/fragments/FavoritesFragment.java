/*
 * Shows one of five user lists in a RecyclerView: indexes 0 to 3 are anime lists, and index 4 is
 * the seen-episode list. The data comes from one of four places: the JSON passed in the arguments,
 * a JSON copy cached in AppPreferences, a server request through ApiRequestTask, or the local
 * database when no session is active. parseAndShow stores the parsed arrays in fields and builds
 * an adapter, and loadList later rebuilds adapters from those same fields. A removal goes through
 * an optional confirmation dialog, then updates the local database, then may send a server request
 * whose callback removes the row. The actionEnabled gate, the pendingRemovals flags and the static
 * pendingRefresh and resumeRefresh flags on app.anime.detail.FavoritesFragment tie these steps
 * together.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.adapters.FavoriteAdapter;
import aplicaciones.paleta.legionanime.adapters.LastSeenAdapter;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;
import aplicaciones.paleta.legionanime.models.EpisodeRecord;
import aplicaciones.paleta.legionanime.models.FeaturedEpisode;
import aplicaciones.paleta.legionanime.models.FeaturedItem;

import com.google.android.material.snackbar.Snackbar;

import app.analytics.Analytics;
import app.api.ApiRequestTask;
import app.anime.detail.AnimeDetailFragment2;
import app.anime.detail.EpisodePlayerFragment;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;
import app.util.DialogFactory;
import app.util.NetworkChecker;

import io.realm.k0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the listener for both adapters, receiving taps and delete requests, and for
 * ApiRequestTask, receiving results. Every view-dependent step assumes onCreateView has already
 * bound recyclerView and quantityText.
 */
public class FavoritesFragment extends Fragment implements FavoriteAdapter.FavoriteClickListener,ApiRequestTask.Callback2, LastSeenAdapter.ItemClickListener {
    private AnimeRepository dbController;
    private View rootView;
    private RecyclerView recyclerView;
    private FavoriteAdapter animeAdapter;
    private NetworkChecker connectionChecker;
    private AppPreferences prefs;
    /**
     * Holds four theme colors in order, where index i holds preference slot i + 1. Index 0 is the
     * background, index 3 is the count text, and index 1 and index 3 also affect the adapters, as
     * onResume shows.
     */
    private ArrayList<Integer> colorValues = new ArrayList<Integer>();
    /**
     * Session info read in onCreateView. Element 0 is parsed as an int, and 0 means no session,
     * which sends removals down the local-only path.
     */
    ArrayList<String> prefValues;
    private LastSeenAdapter episodeAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private GridLayoutManager gridLayoutManager;
    private Context context;
    /**
     * Filled by parseAndShow and read by loadList. They stay null until some JSON has been parsed.
     */
    private JSONArray favoritesJson,followsJson,watchAfterJson,finishedJson,seenJson;
    private ApiRequestTask requestTask;
    private TextView quantityText;
    /**
     * cachedJson is set only by the cached-data branch of onCreateView; onResume treats a
     * non-empty value as proof that JSON lists exist. An empty searchQuery means no filter;
     * otherwise names are matched by case-insensitive substring.
     */
    private String cachedJson = "",searchQuery = "";
    /**
     * Copy of the format-type preference. A value above 2 means a grid layout, and both
     * restoreScroll and onResume rely on that rule.
     */
    private int columnCount = 0;
    int scrollPosition = 0;
    /**
     * actionEnabled stays false while a removal is being confirmed or sent, so taps on items do
     * not open details in that window.
     */
    private boolean actionEnabled = true, hintShown = false;
    /**
     * One flag per anime list 0 to 3, set by removeFromList at statusCode - 1. The next
     * parseAndShow reloads only the first flagged list and clears only that flag.
     */
    private boolean[] pendingRemovals = {false,false,false,false};
    /**
     * Which list this page shows, taken from index_data and passed to openDetail as the previous
     * origin.
     */
    private int listType = 0;
    private boolean fromFilter = false;
    /**
     * Set only in setUserVisibleHint, when the seen page becomes visible while a refresh is
     * pending.
     */
    private boolean seenOnResume = false;


    public FavoritesFragment() {

    }

    /**
     * Packs the arguments under the keys that onCreateView reads back. A freshly built fragment
     * has no arguments, so a new Bundle is created.
     */
    public static FavoritesFragment newInstance(String response, int requestCode, int listIndex, int operation, String query, boolean searchActive) {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("json_data", response);
        args.putInt("number_request_data", requestCode);
        args.putInt("index_data", listIndex);
        args.putInt("kind_operation", operation);
        args.putString("search_data", query);
        args.putBoolean("from_filter", searchActive);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the setCanFanImg preference and then starts a request. Type 0 passes 14 and type 1
     * passes 18 to ApiRequestTask, and any other type starts nothing. The result comes back
     * through asyncRequestCompleted.
     */
    private void requestList(int action, int type) {
        prefs.setCanFanImg(context,false);
        if (type == 0) {
            requestTask = new ApiRequestTask(this, context, action,14, type);
            requestTask.execute(new Void[0]);
        } else if (type == 1) {
            requestTask = new ApiRequestTask(this, context, action,18, type);
            requestTask.execute(new Void[0]);
        }
    }

    /**
     * Rebuilds the adapter for one list from the JSON arrays already parsed. Indexes 0 to 3 are
     * the anime lists and use FavoriteAdapter; index 4 is the seen-episode list and uses
     * LastSeenAdapter. Like parseAndShow, this passes index + 1 as the item's list
     * status.
     */
    private void loadList(int index) {
        AnimeRepository db = new AnimeRepository(context);
        dbController = db;
        try {
            JSONArray array = null;
            if (index == 0) {
                array = favoritesJson;
            } else if (index == 1) {
                array = followsJson;
            } else if (index == 2) {
                array = watchAfterJson;
            } else if (index == 3) {
                array = finishedJson;
            } else if (index == 4) {
                array = seenJson;
            }
            JSONArray array2 = array;
            if (array2 != null) {
                List itemList = new ArrayList<>();
                for (int i = 0; i < array2.length(); i++) {
                    // Seen episodes skip the search filter; only the anime lists below are matched
                    // against searchQuery.
                    if (index == 4) {
                        dbController.findAnimeById(Integer.parseInt(array2.getJSONObject(i).get("anime_id").toString()));
                        itemList.add(new FeaturedEpisode(Integer.parseInt(array2.getJSONObject(i).get("episode_id").toString()), Integer.parseInt(array2.getJSONObject(i).get("anime_id").toString()), array2.getJSONObject(i).get("anime_name").toString(), array2.getJSONObject(i).get("episode_name").toString(), null, array2.getJSONObject(i).get("extCover").toString()));
                    } else {
                        String title = array2.getJSONObject(i).get("name").toString();
                        // Example: with searchQuery "nar", a name "Naruto" is kept because both
                        // sides are lowercased before the contains check.
                        if (TextUtils.isEmpty(searchQuery) || title.toLowerCase().contains(searchQuery.toLowerCase())) {
                            dbController.findAnimeById(Integer.parseInt(array2.getJSONObject(i).get("id").toString()));
                            itemList.add(new FeaturedItem(Integer.parseInt(array2.getJSONObject(i).get("id").toString()), array2.getJSONObject(i).get("name").toString(), null, array2.getJSONObject(i).get("extCover").toString(), index + 1, array2.getJSONObject(i).get("img_extra").toString(), Integer.parseInt(array2.getJSONObject(i).get("pos_extra").toString())));
                        }
                    }
                }
                // A new adapter replaces the old one on every call, so scroll position and adapter
                // state are not carried over.
                if (index != 4) {
                    FavoriteAdapter favoriteAdapter = new FavoriteAdapter(this, context, itemList, index);
                    animeAdapter = favoriteAdapter;
                    recyclerView.setAdapter(favoriteAdapter);
                    animeAdapter.notifyDataSetChanged();
                } else {
                    LastSeenAdapter lastSeenAdapter = new LastSeenAdapter(this, context, itemList);
                    episodeAdapter = lastSeenAdapter;
                    recyclerView.setAdapter(lastSeenAdapter);
                    episodeAdapter.notifyDataSetChanged();
                }
                array2.length();
            }
            showCount(index, array2.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void asyncRequestStarted(int codeRequest, int typeRequest) {
    }

    @Override
    public void asyncRequestCompleted(JSONObject response, int codeRequest, int typeRequest) {
        actionEnabled = true;
        try {
            ArrayList<Object> result = new AppUtils(context).parseResponse(String.valueOf(response), 0, "Sin contenido");
            if (((Boolean) result.get(0)).booleanValue()) {
                // A successful response means the seen data is current, so a later visit to the
                // seen page does not refetch it.
                app.anime.detail.FavoritesFragment.pendingRefresh = false;
                // Codes 3 and 12 match what removeFromList passes for anime and episode removals,
                // and typeRequest is the adapter position of the removed row.
                if (codeRequest == 3) {
                    animeAdapter.removeItem(typeRequest);
                    showCount(listType, animeAdapter.getItemCount());
                } else if (codeRequest == 12) {
                    episodeAdapter.removeItem(typeRequest);
                } else if (typeRequest != 0) {
                    // Any other successful response with a nonzero typeRequest is list data,
                    // parsed with typeRequest as the mode. For example, mode 1 leads parseAndShow
                    // to reload the seen list.
                    parseAndShow(result.get(1).toString(), typeRequest, listType);
                }
            } else if (rootView != null) {
                showSnackbar(result.get(1).toString());
            }
        } catch (Exception e) {
            // When handling a removal result throws, the adapter is only redrawn and the row is
            // not removed.
            if (codeRequest == 3) {
                animeAdapter.notifyDataSetChanged();
            } else if (codeRequest == 12) {
                episodeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void asyncRequestWithError(String response, int codeRequest, int typeRequest) {
        actionEnabled = true;
        if (codeRequest == 3 || codeRequest == 12) {
            showSnackbar("No se pudo remover, intenta de nuevo");
        }
    }

    @Override
    public void asyncRequestTryAgain(int codeRequest, int typeRequest, int maxAttempts) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sub_fragment_favorite, container, false);
        this.rootView = root;
        context = getContext();
        connectionChecker = new NetworkChecker();
        new DateChecker(context);
        prefs = new AppPreferences();
        bindViews(root);
        applyLayout(0, true);
        if (getArguments() != null) {
            listType = getArguments().getInt("index_data");
            fromFilter = getArguments().getBoolean("from_filter");
            boolean hasData = !TextUtils.isEmpty(getArguments().getString("json_data"));
            if (!TextUtils.isEmpty(getArguments().getString("search_data"))) {
                searchQuery = getArguments().getString("search_data");
            }
            int operation = getArguments().getInt("kind_operation");
            prefValues = prefs.getSessionInfo(context);
            int isLogged = Integer.parseInt((String) prefs.getSessionInfo(context).get(0));
            if (isLogged != 0) {
                // With no connection, or with operation 0, the JSON from the arguments is shown as
                // it is and no request is made.
                if (!connectionChecker.isConnected(context) || operation == 0) {
                    parseAndShow(getArguments().getString("json_data"), getArguments().getInt("number_request_data"), getArguments().getInt("index_data"));
                } else if (seenOnResume && prefs.isLastFavoriteEmpty(context, 5)) {
                    requestList(8, 1);
                } else if (operation == 1 && hasData) {
                    parseAndShow(getArguments().getString("json_data"), getArguments().getInt("number_request_data"), getArguments().getInt("index_data"));
                } else if (operation == 2) {
                    if (listType != 4 || TextUtils.isEmpty(prefs.getLastFavoriteOrSeen(context, 5))) {
                        cachedJson = prefs.getLastFavoriteOrSeen(context, 1);
                    } else {
                        cachedJson = prefs.getLastFavoriteOrSeen(context, 5);
                    }
                    ArrayList<Object> cachedData = new ArrayList<>();
                    cachedData.add(true);
                    cachedData.add(cachedJson);
                    parseAndShow(cachedJson, -1, getArguments().getInt("index_data"));
                    // Marks the shown data as cached, which lets setUserVisibleHint and onResume
                    // refetch or reload the seen list later.
                    app.anime.detail.FavoritesFragment.pendingRefresh = true;
                }
            } else {
                // Without a session, the lists come from the local database only.
                loadFromDatabase(getArguments().getInt("index_data"));
            }
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // Cancels the request and the adapter tasks, and swallows any failure so super.onDestroy
        // always runs.
        try {
            cancelRequest();
            if (animeAdapter != null) {
                animeAdapter.cancelPendingTasks();
            }
            if (episodeAdapter != null) {
                episodeAdapter.cancelPendingTasks();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // This runs only when app.anime.detail.FavoritesFragment.resumeRefresh is set. Each of the four stored theme
        // colors is compared with the current preference. Colors 0, 2 and 3 need the layout colors
        // reapplied; colors 1 and 3 need the adapters redrawn.
        if (app.anime.detail.FavoritesFragment.resumeRefresh) {
            boolean fullRefresh = false;
            int i = 0;
            boolean refreshColors = false;
            boolean refreshAdapters = false;
            while (true) {
                if (i >= 4) {
                    break;
                } else if (colorValues.get(i).intValue() != prefs.getThemeColorPref(context, i + 1, 6)) {
                    colorValues.set(i, Integer.valueOf(prefs.getThemeColorPref(context, i + 1, 6)));
                    if (i == 0 || i == 2 || i == 3) {
                        refreshColors = true;
                    }
                    if (i == 1 || i == 3) {
                        refreshAdapters = true;
                    }
                }
                i++;
            }
            // A layout-format change forces a full refresh: the layout managers are rebuilt, the
            // colors are reapplied and the adapters are rebuilt from their data.
            if (columnCount != prefs.getFormatType(context, 4)) {
                fullRefresh = true;
                refreshColors = true;
                refreshAdapters = true;
            }
            if (refreshColors) {
                // Mode 1 resets uncustomized colors to the default white and black. Without this,
                // a color removed in settings would keep its old value.
                applyLayout(1, fullRefresh);
            }
            if (refreshAdapters) {
                if (fullRefresh) {
                    if (listType != 4) {
                        FavoriteAdapter favoriteAdapter = animeAdapter;
                        if (favoriteAdapter != null) {
                            favoriteAdapter.clearAll();
                        }
                    }
                    if (listType == 4) {
                        LastSeenAdapter lastSeenAdapter = episodeAdapter;
                        if (lastSeenAdapter != null) {
                            lastSeenAdapter.resetAdapter();
                        }
                    }
                    try {
                        // JSON-backed lists are rebuilt from the fields. If no JSON was ever
                        // loaded, the list comes from the database, which is the same source used
                        // when there is no session.
                        if (!TextUtils.isEmpty(cachedJson) || seenJson != null) {
                            if (listType != 4 || !app.anime.detail.FavoritesFragment.pendingRefresh) {
                                loadList(listType);
                            } else if (prefs.isLastFavoriteEmpty(context, 5)) {
                                requestList(8, 1);
                            } else {
                                seenJson = new JSONArray(prefs.getLastFavoriteOrSeen(context, 5));
                                loadList(listType);
                            }
                        } else {
                            loadFromDatabase(listType);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Without a format change, the adapters only reload their colors and redraw,
                    // which keeps their items and scroll position.
                    if (listType != 4) {
                        FavoriteAdapter favoriteAdapter2 = animeAdapter;
                        if (favoriteAdapter2 != null) {
                            favoriteAdapter2.loadColors();
                            animeAdapter.notifyDataSetChanged();
                        }
                    }
                    if (listType == 4) {
                        LastSeenAdapter lastSeenAdapter2 = episodeAdapter;
                        if (lastSeenAdapter2 != null) {
                            lastSeenAdapter2.applyColors();
                            episodeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            seenOnResume = false;
            try {
                if (getArguments().getInt("index_data") == 4 && app.anime.detail.FavoritesFragment.pendingRefresh) {
                    seenOnResume = true;
                    if (prefs != null && context != null && prefs.isLastFavoriteEmpty(context, 5)) {
                        requestList(8, 1);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Offline or logged-out path, which builds the lists from the local database. Each anime uses
     * its main cover, or its alternate cover when the main cover is null, with list status
     * index + 1.
     */
    private void loadFromDatabase(int index) {
        AnimeRepository db = new AnimeRepository(context);
        dbController = db;
        if (index == 4) {
            // Seen episodes come straight from the database, with no search filter and no scroll
            // restore.
            setEpisodeAdapter(db.getSeenEpisodeList());
        } else {
            k0_2<AnimeEntry> animeList = null;
            if (index == 0) {
                animeList = dbController.getFavoriteAnimes();
            } else if (index == 1) {
                animeList = dbController.getFollowedAnimes();
            } else if (index == 2) {
                animeList = dbController.getWatchAfterAnimes();
            } else if (index == 3) {
                animeList = dbController.getSeenAnimes();
            }
            int count = 0;
            List<FeaturedItem> itemList = new ArrayList<>();
            if (animeList != null) {
                while (true) {
                    int i = count;
                    // Walks the results by index and keeps only the titles that match searchQuery.
                    if (i >= animeList.size()) {
                        break;
                    }
                    AnimeEntry anime = animeList.get(i);
                    String title = anime.getNameKey();
                    if (TextUtils.isEmpty(searchQuery) || title.toLowerCase().contains(searchQuery.toLowerCase())) {
                        itemList.add(anime.getCoverExtension() != null ? new FeaturedItem(anime.getId(), anime.getNameKey(), null, anime.getCoverExtension(), index + 1, "", 0) : new FeaturedItem(anime.getId(), anime.getNameKey(), null, anime.getAlternateCover(), index + 1, "", 0));
                    }
                    count = i + 1;
                }
                FavoriteAdapter favoriteAdapter = new FavoriteAdapter(this, context, itemList, index);
                animeAdapter = favoriteAdapter;
                recyclerView.setAdapter(favoriteAdapter);
                // Restores the scroll only after the adapter is set. The count then becomes the
                // filtered size: a list of 10 with 3 matches shows 3.
                restoreScroll(itemList);
                count = itemList.size();
            }
            // An index outside 0 to 3 leaves animeList null, so the count stays 0.
            showCount(index, count);
        }
        markHintShown();
    }

    private void bindViews(View root) {
        // Requires context and prefs to be set already. This is the only place colorValues is
        // filled, with four entries read from slots 1 to 4, and onResume later updates those
        // entries in place.
        recyclerView = root.findViewById(R.id.reciclador);
        quantityText = root.findViewById(R.id.tv_qty);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        layoutManager = linearLayoutManager;
        recyclerView.setLayoutManager(linearLayoutManager);
        for (int i = 1; i < 5; i++) {
            colorValues.add(Integer.valueOf(prefs.getThemeColorPref(context, i, 6)));
        }
        columnCount = prefs.getFormatType(context, 4);
    }

    /**
     * When full is true, the layout managers are rebuilt from the format preference. A value of 3
     * gives a 2-column grid, any value above 3 gives 3 columns, and 2 or less gives a vertical
     * list. With colorsOnly 0, uncustomized colors keep whatever the layout set; with 1, they are
     * reset to defaults.
     */
    private void applyLayout(int colorsOnly, boolean full) {
        if (full) {
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(context);
            int columns = prefs.getFormatType(context, 4);
            columnCount = columns;
            if (columns > 2) {
                int columns2 = columnCount != 3 ? 3 : 2;
                gridLayoutManager = new GridLayoutManager(context, columns2, 1, false);
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(layoutManager);
            }
            recyclerView.setNestedScrollingEnabled(false);
        }
        LinearLayout bg = rootView.findViewById(R.id.general_bg);
        // -999999 marks a color that has not been customized
        if (colorValues.get(0).intValue() != -999999) {
            bg.setBackgroundColor(colorValues.get(0).intValue());
        } else if (colorsOnly == 1 && colorValues.get(0).intValue() == -999999) {
            bg.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }
        if (colorValues.get(3).intValue() != -999999) {
            quantityText.setTextColor(colorValues.get(3).intValue());
        } else if (colorsOnly == 1 && colorValues.get(3).intValue() == -999999) {
            quantityText.setTextColor(getResources().getColor(R.color.colorBlack));
        }
    }

    private void showCount(int index, int size) {
        // The seen list hides the count. An index outside 0 to 4 leaves the current text visible
        // and unchanged.
        if (index == 4) {
            quantityText.setVisibility(View.GONE);
            return;
        }
        quantityText.setVisibility(View.VISIBLE);
        if (index == 0) {
            TextView textView = quantityText;
            textView.setText("Tienes " + size + " Favoritos");
        } else if (index == 1) {
            TextView textView2 = quantityText;
            textView2.setText("Est\u00e1s siguiendo " + size + " series");
        } else if (index == 2) {
            TextView textView3 = quantityText;
            textView3.setText("Tienes " + size + " series pendientes");
        } else if (index == 3) {
            TextView textView4 = quantityText;
            textView4.setText("Has finalizado " + size + " series");
        }
    }

    private void markHintShown() {
        try {
            // Sets hintShown once, the first time a previous origin greater than 0 is stored.
            if (prefs.getPrevOrigin(context) > 0 && !hintShown) {
                hintShown = true;
            }
        } catch (Exception e) {
        }
    }

    private void restoreScroll(List list) {
        // The short-circuit means the saved position is read only when the user came back from
        // this same list. The scroll is restored only when that position is at most the list size.
        if (prefs.getPrevOrigin(context) == listType && (scrollPosition = prefs.getLastPositionFavorite(context)) <= list.size()) {
            // Uses the grid manager under the same rule applyLayout used to install it, so the
            // manager that scrolls is the one attached.
            if (columnCount > 2) {
                gridLayoutManager.scrollToPosition(scrollPosition);
            } else {
                layoutManager.scrollToPosition(scrollPosition);
            }
            scrollPosition = 0;
        }
        // The saved position is cleared on every call, so a restore happens at most once per
        // visit.
        prefs.setLastPositionFavorite(context, 0);
    }

    private void parseAndShow(String data, int modoDato, int index) {
        try {
            // The payload can be a full object with all five lists, or a bare array that is taken
            // as the seen list.
            Object object = new JSONTokener(data).nextValue();
            if (object instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(data);
                // A mode of 0 or less means a full load, so the four anime lists are replaced.
                // Higher modes refresh only "seens".
                if (modoDato <= 0) {
                    favoritesJson = jsonObject.getJSONArray("favorites");
                    followsJson = jsonObject.getJSONArray("follows");
                    watchAfterJson = jsonObject.getJSONArray("watch_afters");
                    finishedJson = jsonObject.getJSONArray("finisheds");
                }
                seenJson = jsonObject.getJSONArray("seens");
            } else if (object instanceof JSONArray) {
                seenJson = new JSONArray(data);
            }
            // Caches the seen list in slot 5 only for a plain, unfiltered load that came from the
            // network or the arguments. Negative modes come from that same cache.
            if (!fromFilter && modoDato >= 0 && TextUtils.isEmpty(searchQuery)) {
                prefs.setLastFavoriteOrSeen(context, seenJson.toString(), 5);
            }
            JSONArray array2 = null;
            boolean[] zArr = pendingRemovals;
            int i = 0;
            // A pending removal takes precedence over building from index. Only the first flagged
            // list is reloaded per call, so two flags need two parses.
            if (zArr[0]) {
                loadList(0);
                pendingRemovals[0] = false;
            } else if (pendingRemovals[1]) {
                loadList(1);
                pendingRemovals[1] = false;
            } else if (pendingRemovals[2]) {
                loadList(2);
                pendingRemovals[2] = false;
            } else if (pendingRemovals[3]) {
                loadList(3);
                pendingRemovals[3] = false;
            } else if (modoDato <= 0) {
                List itemList2 = new ArrayList<>();
                if (index == 0) {
                    array2 = favoritesJson;
                } else if (index == 1) {
                    array2 = followsJson;
                } else if (index == 2) {
                    array2 = watchAfterJson;
                } else if (index == 3) {
                    array2 = finishedJson;
                } else if (index == 4) {
                    array2 = seenJson;
                }
                if (array2 != null) {
                    // Seen episodes are not filtered, so i stays 0 and the zero check below
                    // replaces it with the array length.
                    if (index == 4) {
                        for (int j = 0; j < array2.length(); j++) {
                            itemList2.add(new FeaturedEpisode(Integer.parseInt(array2.getJSONObject(j).get("episode_id").toString()), Integer.parseInt(array2.getJSONObject(j).get("anime_id").toString()), array2.getJSONObject(j).get("anime_name").toString(), array2.getJSONObject(j).get("episode_name").toString(), null, array2.getJSONObject(j).get("extCover").toString()));
                        }
                        LastSeenAdapter lastSeenAdapter = new LastSeenAdapter(this, context, itemList2);
                        episodeAdapter = lastSeenAdapter;
                        recyclerView.setAdapter(lastSeenAdapter);
                    } else {
                        int counted = 0;
                        while (i < array2.length()) {
                            String title = array2.getJSONObject(i).get("name").toString();
                            if (TextUtils.isEmpty(searchQuery) || title.toLowerCase().contains(searchQuery.toLowerCase())) {
                                itemList2.add(new FeaturedItem(Integer.parseInt(array2.getJSONObject(i).get("id").toString()), array2.getJSONObject(i).get("name").toString(), null, array2.getJSONObject(i).get("extCover").toString(), index + 1, array2.getJSONObject(i).get("img_extra").toString(), Integer.parseInt(array2.getJSONObject(i).get("pos_extra").toString())));
                                counted++;
                            }
                            i++;
                        }
                        FavoriteAdapter favoriteAdapter = new FavoriteAdapter(this, context, itemList2, index);
                        animeAdapter = favoriteAdapter;
                        recyclerView.setAdapter(favoriteAdapter);
                        // For anime lists, i becomes the number of matches. If no entry matched,
                        // the zero check below shows the full array length instead.
                        i = counted;
                    }
                    if (i == 0) {
                        i = array2.length();
                    }
                }
                showCount(index, i);
                restoreScroll(itemList2);
            } else if (modoDato == 1) {
                loadList(4);
            }
        } catch (JSONException e) {
        }
        markHintShown();
    }

    private void setEpisodeAdapter(List list) {
        // The new adapter replaces any earlier one. It is notified before being attached.
        LastSeenAdapter lastSeenAdapter = new LastSeenAdapter(this, context, list);
        episodeAdapter = lastSeenAdapter;
        lastSeenAdapter.notifyDataSetChanged();
        episodeAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(episodeAdapter);
    }

    @Override
    public void onFavoriteAction(FavoriteAdapter.FavoriteViewHolder holder, FeaturedItem item, int position, boolean delete, int liststatus) {
        int confirmMode = prefs.getRemoveFavoritesMode(context);
        if (!delete || confirmMode >= 2) {
            if (!delete && actionEnabled) {
                prefs.setLastPositionFavorite(context, position);
                openDetail(item.getId(), 95, 1, 0);
            }
            return;
        }
        // Stays false until the dialog is cancelled or the removal finishes through a callback or
        // the local-only path.
        actionEnabled = false;
        // Indexed by liststatus - 1, because items carry their list index + 1: status 1 maps to
        // the first name.
        String[] listNames = {"Favoritos", "Siguiendo", "Ver Luego", "Terminados"};
        if (confirmMode == 1) {
            AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
            final FeaturedItem featuredItem = item;
            final int i = liststatus;
            final String[] strArr = listNames;
            final int i2 = position;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FavoritesFragment.this.removeFromList(i, featuredItem, strArr[i - 1], i2, 0, null);
                    // dismiss, unlike cancel, does not fire the cancel listener, so actionEnabled
                    // stays false until the removal path re-enables it.
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // cancel fires the cancel listener below, which reopens the action gate.
                    dialog.cancel();
                }
            });
            builder.setTitle("Atenci\u00f3n");
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    FavoritesFragment.this.actionEnabled = true;
                }
            });
            builder.setMessage("\u00bfEst\u00e1 seguro deseas remover el anime " + item.getNombre() + " de " + listNames[liststatus - 1] + "?");
            builder.create().show();
            return;
        }
        removeFromList(liststatus, item, listNames[liststatus - 1], position, 0, null);
    }

    /**
     * sourceType 0 removes an anime using statusCode and item. Any other value removes a seen
     * episode using episode, and statusCode and item are then unused.
     */
    private void removeFromList(int statusCode, FeaturedItem item, String listName, int position, int sourceType, FeaturedEpisode episode) {
        AnimeRepository db = new AnimeRepository(context);
        dbController = db;
        if (sourceType == 0) {
            // Flags the list so that the next parseAndShow reloads it, and updates the local
            // database before any server call.
            pendingRemovals[statusCode - 1] = true;
            db.setFavorite(statusCode, item.getId(), false);
            // Without a session, only statuses 2 to 4 are removed locally here. Status 1, and
            // every removal with a session, goes through the server request.
            if (statusCode != 1 && Integer.parseInt(prefValues.get(0)) == 0) {
                animeAdapter.removeItem(position);
                showCount(listType, animeAdapter.getItemCount());
                actionEnabled = true;
                return;
            }
            showSnackbar("Removiendo de " + listName + " ...");
            ArrayList<String> params = new ArrayList<>(Arrays.asList(new String[]{String.valueOf(item.getId()), String.valueOf(0), String.valueOf(statusCode)}));
            // Sends code 3 with the position, which asyncRequestCompleted uses to remove the
            // matching row.
            requestTask = new ApiRequestTask(this, context, 38, 3, position, params);
            requestTask.execute(new Void[0]);
            return;
        }
        // Marks the local episode record unseen when one exists, even if the server request later
        // fails.
        EpisodeRecord episodeRecord = db.findEpisodeById(episode.getEid());
        if (episodeRecord != null) {
            dbController.setEpisodeSeen(episodeRecord, false);
        }
        // With a session, the row is removed only after the server confirms under code 12. Without
        // one, the row is removed at once.
        if (Integer.parseInt(prefValues.get(0)) != 0) {
            showSnackbar("Removiendo de \u00daltimos 30 vistos ...");
            ArrayList<String> params2 = new ArrayList<>(Arrays.asList(new String[]{String.valueOf(episode.getEid()), String.valueOf(0)}));
            requestTask = new ApiRequestTask(this, context, 38, 12, position, params2);
            requestTask.execute(new Void[0]);
            return;
        }
        episodeAdapter.removeItem(position);
        actionEnabled = true;
    }

    @Override
    public void onItemClick(LastSeenAdapter.LastSeenViewHolder holder, FeaturedEpisode episode, int position, boolean delete) {
        int confirmMode = prefs.getRemoveFavoritesMode(context);
        if (!delete || confirmMode >= 2) {
            if (!delete && actionEnabled) {
                prefs.setLastPositionFavorite(context, position);
                openDetail(episode.getEid(), 96, 2, episode.getAid());
            }
            return;
        }
        actionEnabled = false;
        if (confirmMode == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final FeaturedEpisode featuredEpisode = episode;
            final int i = position;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FavoritesFragment.this.removeFromList(-1, null, "\u00daltimos 30 vistos", i, 1, featuredEpisode);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setTitle("Atenci\u00f3n");
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    FavoritesFragment.this.actionEnabled = true;
                }
            });
            builder.setMessage("\u00bfEst\u00e1 seguro deseas remover el episodio " + episode.getEpisodeName() + " del anime " + episode.getAnimeName() + " de los \u00daltimos 30 vistos?");
            builder.create().show();
            return;
        }
        removeFromList(-1, null, "\u00daltimos 30 vistos", position, 1, episode);
    }

    private void showSnackbar(String message) {
        // Attaches to the activity's content view. Nothing is shown once the fragment is detached,
        // and errors are swallowed.
        try {
            if (getActivity() != null) {
                FragmentActivity activity = getActivity();
                activity.getClass();
                Snackbar.make(activity.findViewById(android.R.id.content), (CharSequence) message, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    private void cancelRequest() {
        try {
            if (requestTask != null) {
                // Asks the task to stop and allows interruption. This only covers the latest
                // request, since requestTask is overwritten on each call.
                requestTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    private void openDetail(int itemId, int pageRef, int targetKind, int animeParentId) {
        // Stores navigation state before switching pages. setPrevOrigin records this list, which
        // restoreScroll later compares with listType. The target replaces content_frame and is
        // added to the back stack, so Back returns here and runs onCreateView again.
        try {
            Analytics.trackAction();
            AppPreferences prefs2 = new AppPreferences();
            prefs2.setPage(context, pageRef);
            prefs2.setPrevPage(context, 3);
            prefs2.setPrevOrigin(context, listType);
            prefs2.setLastId(context, itemId);
            Fragment target;
            Bundle args = new Bundle();
            args.putInt("id", itemId);
            // targetKind 1 opens the anime detail. Any other value opens the episode player,
            // marked as seen, with the anime id.
            if (targetKind == 1) {
                target = new AnimeDetailFragment2();
            } else {
                target = new EpisodePlayerFragment();
                args.putInt("anime_id", animeParentId);
                args.putBoolean("seen", true);
            }
            target.setArguments(args);
            FragmentActivity activity = getActivity();
            activity.getClass();
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, target).addToBackStack((String) null).commit();
        } catch (Exception e) {
        }
    }
}
