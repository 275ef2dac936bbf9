/*
 * Shows one anime's detail screen as a two-tab pager, an information page and an episodes page.
 * onCreateView takes the anime id from the arguments or from the last id in preferences and looks
 * the entry up in AnimeRepository. It then either builds the pages from stored data or starts a
 * request whose result reaches asyncRequestCompleted. A successful request stores the payload in
 * the static episodesJson and rebuilds the pager. Public static fields (episodeId, anime,
 * episodesJson, usingCache, pager) expose the current anime and its state to other classes. Theme
 * colours are read once into colors and read again in onResume after the settings screen was
 * opened.
 */
package app.anime.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.FbCommentsActivity;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.SettingsActivity;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.api.ApiRequestTask;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;
import app.util.DialogFactory;
import app.util.NetworkChecker;

import app.analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimeDetailFragment2 extends Fragment
        implements View.OnClickListener, ApiRequestTask.Callback2 {
    /**
     * Set to true in onResume when the settings screen was opened from the menu; nothing in this
     * class resets it.
     */
    public static boolean settingsChangedFlag;

    /**
     * Id of the anime being shown, set in onCreateView; it is the request parameter, the comment
     * key and part of the share link.
     */
    public static int episodeId;
    private Context context;
    private View rootView;
    private NetworkChecker network;
    private Activity activity;
    /**
     * True while the screen is built from stored data; a successful response sets it back to
     * false.
     */
    public static boolean usingCache;
    /**
     * Entry read from the repository for episodeId; null means nothing is stored, which sends
     * onCreateView down the connectivity branch.
     */
    public static AnimeEntry anime = null;
    private FloatingActionButton fab;
    /**
     * Payload of the last successful response; onCreateView clears it so an earlier screen's data
     * is not left in place.
     */
    public static String episodesJson = "";
    private ApiRequestTask loadTask;
    /**
     * Static, so onDestroyView clears it only if it still holds this fragment's own view, leaving
     * a newer instance's pager alone.
     */
    public static ViewPager pager;
    private DetailPagerAdapter pagerAdapter;
    private RecyclerView list;
    private AppPreferences settings;
    private TabLayout tabs;
    public static boolean settingsChanged;

    private NestedScrollView scrollView;
    private LinearLayout background;
    public static boolean needsRefresh;
    public static int savedTab = 0;
    private AdManager adHelper;

    /**
     * Six theme colours; index i-1 holds preference slot i. initViews fills it and onResume
     * compares against it.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Marks that the paint item launched settings, so onResume knows to read the colours again.
     */
    private boolean openedSettings = false;
    /**
     * Separation mode seen last; onResume reapplies the top margin when preferences report a
     * different one.
     */
    private int lastLayoutMode = 0;
    private int backgroundMode = 0; // 0 -> color || 1 -> image
    private String backgroundPath = "";

    /**
     * Casts the host to MainActivity, so the fragment must be hosted there; it runs on every
     * resume.
     */
    private void prepareMainActivity() {
        ((MainActivity) getActivity()).fadeToolbar();
    }

    /**
     * Clears the fan-image flag and starts a request with the anime id as its only parameter. The
     * task is kept so cancelRequest can stop it; results come back through the Callback2 methods
     * below.
     */
    private void loadDetails() {
        settings.setCanFanImg(context, false);
        ArrayList<String> params = new ArrayList<>(Arrays.asList(String.valueOf(episodeId)));
        loadTask = new ApiRequestTask(this, context, 10, 9, 0, params);
        loadTask.execute();
    }

    /**
     * Builds the pager from stored data only when the stored image url parses as a JSON array; on
     * a parse failure the tabs from setupTabs stay as they are.
     */
    private void loadEpisodes() {
        try {
            // the pager is only built when the cached data is valid JSON
            JSONArray imgArray = new JSONArray(anime.getImageUrl());
            setupPager();
        } catch (Exception ignored) {
        }
    }

    /**
     * A new adapter makes the child pages be created again against the current static data; the
     * pager then returns to the tab saved in preferences.
     */
    private void setupPager() {
        try {
            if (pagerAdapter != null)
                pagerAdapter = null;
            pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(), getActivity());
            pager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(settings.getTabSynopsis(context));
        } catch (Exception e) {
        }
    }

    /**
     * Called from onDestroy to stop a pending request; a null task means none was started.
     */
    private void cancelRequest() {
        try {
            if (loadTask != null)
                loadTask.cancel(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Type 0 filters by genre and any other type by studio, which also asks the host to load ads.
     * The directory replaces this screen and goes on the back stack, so Back returns here.
     */
    public void openFilter(String value, int type) {
        try {
            Fragment fragment;
            fragment = new DirectoryFragment();
            Bundle args = new Bundle();
            if (type == 0)
                args.putString("genre", value);
            else {
                args.putString("studio", value);
                ((MainActivity) getActivity()).loadAds();
            }
            fragment.setArguments(args);
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        } catch (Exception ignored) { /* ignored */ }
    }

    /**
     * parseResponse returns a list whose element 0 is the success flag and element 1 the payload
     * or an error text. On success the payload is stored first, and the pager is rebuilt only if
     * it holds an "episodes" array. Without that array the exception skips the rebuild, but
     * episodesJson keeps the new payload.
     */
    @Override
    public void asyncRequestCompleted(JSONObject response, int requestKey, int totalRequests) {
        AppUtils util = new AppUtils(context);
        // Text passed to parseResponse for a response with no episodes.
        String emptyMsg = "De momento no hay capítulos.";

        ArrayList<Object> result = util.parseResponse(String.valueOf(response), 0, emptyMsg);
        if ((boolean) result.get(0)) {
            try {
                episodesJson = result.get(1).toString();
                JSONObject result_obj = new JSONObject(result.get(1).toString());
                JSONArray episodes = result_obj.getJSONArray("episodes");
                usingCache = false;
                setupPager();
            } catch (Exception ignored) {
            }
        } else if (rootView != null)
            showError(result.get(1).toString());
    }

    /**
     * No retry is made here; the user only sees a network message.
     */
    @Override
    public void asyncRequestTryAgain(int requestKey, int totalRequests, int responseCode) {
        Toast.makeText(context, R.string.msg_first_error_network, Toast.LENGTH_LONG).show();
    }

    @Override
    public void asyncRequestWithError(String message, int requestKey, int totalRequests) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void asyncRequestStarted(int requestKey, int totalRequests) {
    }

    /**
     * Ids of zero or below are ignored. The new instance gets the id as an argument, which its
     * onCreateView prefers over the stored last id.
     */
    public void openAnime(int id) {
        try {
            if (id > 0) {
                Fragment fragment = new AnimeDetailFragment2();
                Bundle args = new Bundle();
                args.putInt("id", id);
                fragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        } catch (Exception e) { /* ignored */ }
    }

    /**
     * The reload button hides itself and requests the details again. The comment button sends the
     * key "a" plus the id, so anime 42 gives "a42".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                fab.hide();
                Analytics.trackAction();
                settings.setCanFanImg(context, false);
                loadDetails();
                break;
            case R.id.fab_comment:
                Intent comment = new Intent(getActivity(), FbCommentsActivity.class);
                comment.putExtra("comment", "a" + episodeId);
                startActivity(comment);
                break;
        }
    }

    /**
     * A retained instance keeps its fields across configuration changes; the options menu is
     * enabled for the share and paint items.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu with share is inflated only when the stored field equals "1"; any other value
        // gives the paint item alone.
        AppPreferences appPreferences = new AppPreferences();
        String identified = appPreferences.getFieldF(getContext());
        if(identified.equals("1")){
            inflater.inflate(R.menu.share_and_paint, menu);
        }else{
            inflater.inflate(R.menu.paint, menu);
        }

    }

    /**
     * Order matters here. initViews must run before applyColors and setupTabs, because they use
     * the views and colours it sets up. episodeId must be set before the repository lookup and the
     * request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if(getActivity() != null){
            ((MainActivity) getActivity()).expandToolbar();
            ((MainActivity) getActivity()).setScreenOrientation(0);
            ((MainActivity) getActivity()).setParallaxImage(null);
        }
        rootView = inflater.inflate(R.layout.fragment_details, container,
                false);


        context = getContext();
        activity = getActivity();

        settings = new AppPreferences();
        backgroundMode = settings.getGeneralImg(context);
        backgroundPath = settings.getLastImage(context);
        // Cleared so the episodes page does not see the previous anime's payload before this load
        // finishes.
        episodesJson = "";

        if (getActivity() != null)
            ((MainActivity) getActivity()).updateSection(settings.getPage(
                    context));

        initViews(rootView);
        applyColors(0, true);

        // set which anime / episode should be loaded
        Bundle b = getArguments();
        // Arguments from openAnime take priority; with no arguments the last id stored in
        // preferences is used.
        if (b != null)
            episodeId = b.getInt("id");
        else
            episodeId = settings.getLastId(context);

        // May return null for an id that was never stored; the branch below handles that.
        anime = new AnimeRepository(context).findAnimeById(episodeId);
        // attach the pager and the tabs
        setupTabs(rootView);

        network = new NetworkChecker();
        boolean delayImages = settings.isOrderEpisodes(context);

        usingCache = false;

        // favorites are served from cache unless their data is outdated; one put on the list from
        // a recents or favourites row has no details stored yet (no status)
        if (anime != null && anime.isFavorite() && anime.getStatus() != null){
            DateChecker dateChecker = new DateChecker(context);
            // updatedAt is in seconds, so it is multiplied by 1000 for the six-day check. If
            // either timestamp is 0, the entry counts as fresh without any date check.
            if (anime.getUpdatedAt() == 0 || anime.getCreatedAt() == 0 || dateChecker.isWithinPeriod(
                    anime.getUpdatedAt() * 1000L, 6, "dias")){
                // A status containing this fragment whose start date is not within the last minute
                // forces a fresh request even though the data is recent.
                if (anime.getStatus().contains("mamente") && !dateChecker.isWithinPeriod(
                        dateChecker.toMillis(anime.getStartDate()), 1, "mins")) {
                    usingCache = false;
                    loadDetails();
                } else {
                    usingCache = true;
                    loadEpisodes();
                }
            } else {
                usingCache = false;
                loadDetails();
            }
        }else{
            // Any other entry is loaded from the network when online. Offline, stored data is used
            // and the user is told there is no connection.
            if (network.isConnected(context)) {
                usingCache = false;
                loadDetails();
            } else {
                usingCache = true;
                Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
                loadEpisodes();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Compared by identity with this view's pager, so a newer instance's pager is left in
        // place.
        if (rootView != null && pager == rootView.findViewById(R.id.pager)) {
            pager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending request so its callbacks do not run after the fragment is gone.
        cancelRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset on every item, so only the paint item leaves it set for onResume.
        openedSettings = false;
        switch (item.getItemId()) {
            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String param = DialogFactory.buildShareParam(1, episodeId);
                // The name becomes lowercase, with spaces turned into underscores and other
                // symbols dropped: "Sword Art: Online" gives "sword_art_online". It requires anime
                // to be non-null.
                final String baseUrl = "http://share.example?msg=" + anime.getNameKey().replaceAll(
                        " ", "_").toLowerCase().replaceAll("[^a-zA-Z0-9_]+","") + "&v=";

                // buildShareParam and buildUrl turn the id and parameter into the text of the
                // shared link.
                String shareText = settings.buildUrl(episodeId, 0, param, baseUrl, "a");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Sakura Stream (Usa Google Play Store para descargar la aplicación.)");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n Ve Anime  "+anime.getNameKey()+" en sakura stream");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                return true;
            case R.id.paint:
                openedSettings = true;
                // This local intent hides the settings field within this case only.
                Intent settings = new Intent(getActivity(), SettingsActivity.class);
                settings.putExtra("section", 5);
                ((FragmentActivity) getActivity()).startActivity(settings);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reads all six colours again after settings closes. A change at index 0, 3 or 5
        // (background, tab text, tab bar) calls applyColors with orig 1, so slots set back to the
        // default sentinel get their resource colours again.
        if (openedSettings) {
            settingsChanged = true;
            settingsChangedFlag = true;
            int recreate_flag = 0;
            for (int i = 1; i <= 6; i++) {
                if (colors.get(i - 1) != settings.getThemeColorPref(context, i,
                        5)) {
                    colors.set(i - 1, settings.getThemeColorPref(context, i,
                            5));
                    switch (i - 1) {
                        case 0: recreate_flag = 1; break;
                        case 5: recreate_flag = 1; break;
                        case 3: recreate_flag = 1; break;
                    }
                }
            }
            if (recreate_flag == 1) applyColors(1, false);

            // A changed separation mode moves the scroll view's top margin to match.
            if (lastLayoutMode != settings.getSeparationScreen(context)) {
                lastLayoutMode = settings.getSeparationScreen(context);
                adHelper.applyTopMargin(scrollView, 2, false);
            }

            if (lastLayoutMode != settings.getSeparationScreen(context)) {
                lastLayoutMode = settings.getSeparationScreen(context);
                adHelper.applyTopMargin(list, 1, true);
            }
            openedSettings = false;
        }

        // The toolbar fade runs before super.onResume on every resume.
        prepareMainActivity();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shown on the activity's content view; nothing is shown when the fragment is detached.
     */
    private void showError(String msg) {
        try {
            if (getActivity() != null) {
                Snackbar.make(((FragmentActivity) getActivity()).findViewById(android.R.id.content),
                        msg, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Finds the views, applies the initial top margin, and takes the colour and layout-mode
     * snapshots that onResume compares against.
     */
    private void initViews(View rootView) {

        background = (LinearLayout) rootView.findViewById(R.id.general_bg);
        tabs = (TabLayout) rootView.findViewById(R.id.tabLayout);
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        adHelper = new AdManager(context);
        adHelper.applyTopMargin(scrollView, 2,false);

        colors.clear();
        for (int i = 1; i <= 6; i++)
            colors.add(settings.getThemeColorPref(context, i, 5));

        lastLayoutMode = settings.getSeparationScreen(context);
    }

    /**
     * With orig 0, slots holding -999999 keep the layout's own colours; with orig 1 they get the
     * resource colours. For example, colors[0] = -999999 changes nothing on first draw but gives
     * grey_bg after settings. In image mode with a non-empty path, the decoded image then replaces
     * the background colour; the assignment in the condition also refreshes backgroundPath.
     */
    private void applyColors(int orig, boolean theme) {
        if (colors.get(0) != -999999) { // si no esta usando el tema por defecto
            background.setBackgroundColor(colors.get(0));
            scrollView.setBackgroundColor(colors.get(0));
        }
        else if (orig == 1 && colors.get(0) == -999999) { // si ya en el settings activity se paso al valor por defecto
            background.setBackgroundColor(getResources().getColor(R.color.grey_bg));
            scrollView.setBackgroundColor(getResources().getColor(R.color.grey_bg));
        }

        if (colors.get(5)!= -999999) // si es diferente al valor por defecto
            tabs.setBackgroundColor(colors.get(5));
        else if (orig == 1 && colors.get(5) == -999999) // si ya en el settings activity se paso al valor por defecto
            tabs.setBackgroundColor(getResources().getColor(R.color.colorPurpleHeart));

        if (colors.get(3) != -999999)
            tabs.setTabTextColors(colors.get(3),
                    getResources().getColor(R.color.ratingSelect));
        else if (orig == 1 && colors.get(3) == -999999)
            tabs.setTabTextColors(getResources().getColor(R.color.colorWhite),
                    getResources().getColor(R.color.ratingSelect));

        backgroundMode = settings.getGeneralImg(context);
        if (backgroundMode == 1 && !TextUtils.isEmpty(backgroundPath = settings.getLastImage(context))) {
            AppUtils utils = new AppUtils(context);
            Bitmap mBackground = utils.decodeBitmap(backgroundPath);
            BitmapDrawable dr = new BitmapDrawable(context.getResources(), mBackground);
            background.setBackground(dr);
        }
    }

    /**
     * Records the action, then repeats the same request as the reload button.
     */
    public void reload() {
        Analytics.trackAction();
        loadDetails();
    }

    /**
     * Links the tabs to the pager before moving to the saved tab, so the tab strip shows the same
     * page the pager opens on.
     */
    public void setupTabs(View rootView) {
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(), getActivity());
        pager.setAdapter(pagerAdapter);

        tabs.setupWithViewPager(pager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        pager.setCurrentItem(settings.getTabSynopsis(context));
    }

    /**
     * Two fixed pages, with the titles array setting the count; getItem creates a fresh fragment
     * for each position when the adapter needs one.
     */
    public class DetailPagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles = new String[]{
                "Información",
                "Episodios"
        };

        public DetailPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    AnimeDetailFragment detailFragment = new AnimeDetailFragment();
                    return detailFragment;
                case 1:
                    EpisodesFragment episodesFragment = new EpisodesFragment();
                    return episodesFragment;

            }
            // Reached only for positions outside 0 and 1, which getCount does not produce.
            return null;
        }
    }

}
