/*
 * Shows one episode's video providers and plays the one the user picks. onCreateView reads the
 * episode from the arguments or saved state, binds the views and calls fetchProviders, which runs
 * an ApiRequestTask with this fragment as the callback. asyncRequestCompleted stores the reply's
 * fields and hands the players array to buildProviders, which fills the spinner, the tabs, the
 * list and the download choices. Choosing a provider calls loadPreview, which sets selectedOption,
 * videoUrl and videoType. launchPlayer reads those fields, so loadPreview must run first. The
 * fragment also embeds a comments page, keeps the seen state of the episode in sync, and reapplies
 * theme colors after the settings screen.
 */
package app.anime.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.FbCommentsActivity;
import aplicaciones.paleta.legionanime.activities.ui.HelpActivity;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.MyAdBlocksWebViewActivity;
import aplicaciones.paleta.legionanime.activities.ui.ProVideoActivity;
import aplicaciones.paleta.legionanime.activities.ui.ProWebViewActivity;
import aplicaciones.paleta.legionanime.activities.ui.SettingsActivity;
import aplicaciones.paleta.legionanime.activities.ui.VideoActivity;
import aplicaciones.paleta.legionanime.activities.ui.WebVideoActivity;
import aplicaciones.paleta.legionanime.adapters.GenreSpinnerAdapter;
import aplicaciones.paleta.legionanime.adapters.LanguageSpinnerAdapter;
import aplicaciones.paleta.legionanime.adapters.ProviderListAdapter;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.Episode;
import aplicaciones.paleta.legionanime.models.EpisodeRecord;
import aplicaciones.paleta.legionanime.models.LabeledCount;
import aplicaciones.paleta.legionanime.models.ProviderOption;
import aplicaciones.paleta.legionanime.video.VideoPlaybackHelper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import app.api.ApiRequestTask;
import app.dialog.DialogHelper;
import app.fragments.ContactFragment;
import app.util.AdManager;
import app.util.AnimeTitles;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;
import app.util.DialogFactory;
import app.util.NetworkChecker;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.droidsonroids.gif.GifImageView;

/**
 * One instance handles button clicks, the API callbacks, spinner selection, the search keyboard
 * action and provider list clicks. Each interface method switches on the view id or operation code
 * to tell its sources apart.
 */
public class EpisodePlayerFragment extends Fragment implements View.OnClickListener, ApiRequestTask.Callback2, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, ProviderListAdapter.OnProviderClickListener {
    private static final int MODE_MAIN = 0;
    /**
     * Value 1 also serves as the second comment mode. When commentMode equals it,
     * setupCommentsWebView loads commentsUrl instead of the generated plugin page, and
     * PlayerWebViewClient watches for the login-success page.
     */
    private static final int MODE_CHROMECAST = 1;
    /**
     * The preview WebView. releasePlayer and launchPlayer pause it and load about:blank, which
     * stops any media still playing in it.
     */
    private WebView playerWebView;
    private AnimeRepository seenController;
    private TabLayout tabLayout;
    private LanguageSpinnerAdapter languageAdapter;
    /**
     * Holds every player from the last reply, in reply order. buildProviders adds exactly one
     * spinner label and one tab per entry, so a spinner position or tab position can index this
     * list directly.
     */
    private List<ProviderOption> providers;
    /**
     * Holds the entries that resolveOption accepts, in arrival order, followed by the other
     * eligible players. showDownloadDialog builds one label per entry in the same order, so the
     * dialog's "which" index maps straight back to this list.
     */
    private List<ProviderOption> downloadProviders;
    /**
     * Filled by parseLanguages. The count field of each entry holds the anime id of that language
     * version, and onItemSelected compares it with animeId.
     */
    private List<LabeledCount> languages;
    private MenuItem searchItem;
    private AutoCompleteTextView searchText;
    private GenreSpinnerAdapter optionAdapter;
    private Spinner optionSpinner, languageSpinner;
    private FrameLayout webviewFrame, previewFrame;
    private RecyclerView providerList;
    private ProviderListAdapter providerAdapter;
    private TextView episodeLabel;
    private TextView loadLegend;
    private TextView optionListLegend;
    private TextView optionLegend;
    private TextView noteView;
    private WebView commentsWebView;
    private WebView commentsWebViewTwo;
    private GifImageView loadingGif;
    private Button episodesButton;
    private Button nextButton;
    private Button prevButton;
    private Button disqusButton;
    private ImageView fabAbove;
    private ImageView commentAbove;
    private ImageView reportAbove;
    private ImageView downloadAbove;
    private ImageView helpAbove;
    private ImageView seenAbove;
    private ImageView downloadThreeAbove;
    private ImageView fabBelow;
    private ImageView commentBelow;
    private ImageView reportBelow;
    private ImageView downloadBelow;
    private ImageView seenBelow;
    private ImageView downloadThreeBelow;
    private ImageView helpBelow;
    private LinearLayout blackOverlay;
    private LinearLayout providersLayout;
    private LinearLayout simpleProvidersLayout;
    private LinearLayout barBelow;
    private LinearLayout barAbove;
    private LinearLayout beforeEpisodeLayout;
    private LinearLayout languageLayout;
    /**
     * The most recent request. Each fetchProviders call overwrites it, and onDestroy cancels it
     * through cancelFetch so the callbacks don't fire into a destroyed fragment.
     */
    private ApiRequestTask fetchTask;
    private View rootView;
    private Context context;
    private Activity activity;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private HorizontalScrollView scrollBelow, scrollAbove;
    private AppPreferences prefs;
    private AppUtils mediaHelper;
    private NetworkChecker networkChecker;
    private AdManager userSession;
    private SessionManager sessionManager;
    private CastSession castSession;
    /**
     * Registered in onResume and removed in releasePlayer, so Cast events reach the fragment only
     * while it is resumed.
     */
    private SessionManagerListener sessionListener = new CastSessionListener();
    /**
     * loadPreview sets videoType from the parsed stream data, but only when responseType is
     * non-zero. launchPlayer treats 0 as unplayable and 1 to 6 as playable. A neighbour id of 0
     * means there is no such episode, and its button is hidden. episodeId is -1 while a language
     * version is being opened.
     */
    private int videoType = 0, responseType = 0, nextEpisodeId = 0, prevEpisodeId = 0, episodeId = 0, animeId = 0;
    /**
     * episodeNumber is replaced by the reply or by the "episode_search" argument. parseLanguages
     * parses it as a float, so a non-numeric value there sends that method to its catch block.
     */
    private String videoUrl = "", episodeNumber = "Episodio ", animeName = "", language = "";
    private String castUrl = "";
    /**
     * The kind that the refresh button passes to fetchProviders. It starts at 0, which makes the
     * operation-6 request. It becomes 1 after a request other than operation 6 fails, so later
     * refreshes make the operation-7 request.
     */
    private int providerError = 0;
    private String selectedOption = "";
    private WebView popupWebView;
    /**
     * Filled by prepareComments. setupCommentsWebView reads them, so prepareComments must run
     * before the comments page is built.
     */
    private String commentsUrl, commentTargetUrl, ogUrl, ogImage;
    /**
     * A provider code passed in the arguments or saved state. When it is non-empty, buildProviders
     * prefers that provider, sets forceOperation and starts playback without waiting for a tap.
     */
    private String previousPlayer = "";
    /**
     * markAdShown asks for an ad only while this is 0, then increments it, so setting it back to 0
     * allows one more ad. A fresh instance with no arguments and no saved state starts at 1 and
     * shows no ad until something resets it.
     */
    private int adsClicks = 0;
    private boolean seen = false, resumeContent = false;
    /**
     * Set to true only by the paint menu item. onResume then compares the theme preferences with
     * the cached copies below and clears the flag.
     */
    private boolean returningFromSettings = false;
    /**
     * Five theme colors read with keys 1 to 5 and stored at indices 0 to 4. The value -999999
     * means "not set", and applyColors then uses a default color or leaves the layout's own color.
     */
    private ArrayList<Integer> colorSettings = new ArrayList<>();
    /**
     * 0 shows the option spinner with the preview, 1 shows the provider tabs with the preview, and
     * any other value shows the provider list without the preview (see updateLayoutMode).
     */
    private int layoutMode = MODE_MAIN;
    /**
     * The cached separation value. onResume reapplies the top margin only when the stored
     * preference differs from it.
     */
    private int cachedPreference = 0;
    /**
     * Once true, launchPlayer passes operation 3 to the player, whatever operation its caller
     * asked for.
     */
    private boolean forceOperation = false;
    /**
     * True when this instance was opened from the language spinner. The request then uses the
     * anime id plus episode number, and the episode id is taken from the reply.
     */
    private boolean fromLanguage = false;
    String commentTag = "";
    private int commentMode = MODE_MAIN;
    /**
     * Counts how many times the login-success page has opened the comments activity. Only the
     * first one acts.
     */
    private int loginCount = 0;
    /**
     * The background type and image path that were last applied. onResume compares them with the
     * preferences to decide whether to repaint.
     */
    private int cachedBgType = 0;
    private String backgroundPath = "";
    /**
     * Counts launches that were held back. In the "source 1" mode without a license, the first
     * launchPlayer call that reaches the launch step only increments this and returns.
     */
    private int pendingOperation = 0;
    /**
     * resolveOption stores the first two F0/F0L links it sees in firstUrl and then secondUrl,
     * advancing urlIndex. openExternalUrl(1) opens the first one, and any other operation opens
     * the second.
     */
    private int urlIndex = 0;
    private String firstUrl = "", secondUrl = "";
    //--------------------------------------------------------------------------------------------------------------------
    private GestureDetector gestureDetector = null;
    //--------------------------------------------------------------------------------------------------------------------
    @Override
    public void asyncRequestStarted(int operationCode, int transactionCode) {
    }

    /**
     * Handles the provider reply. A missing key or a non-numeric id makes the catch block stop the
     * loading indicator, and fields already assigned keep their new values. On success it
     * refreshes the seen state, builds the providers, updates the title and navigation buttons,
     * and finally the language spinner.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void asyncRequestCompleted(JSONObject response, int operationCode, int transactionCode) {
        // parseResponse returns a list. Element 0 is the success flag, and element 1 is either the
        // payload JSON text or the message to show on failure. The third argument is the message
        // used when nothing better is available.
        ArrayList<Object> parsedData = mediaHelper.parseResponse(String.valueOf(response), 0, "No fue posible cargar opciones de vídeo.Intente nuevamente");
        if ((boolean) parsedData.get(0)) {
            try {
                JSONObject object = new JSONObject(parsedData.get(1).toString());
                // "type" decides whether loadPreview takes videoType from each provider's stream
                // data. "next" and "prev" drive the navigation buttons.
                responseType = Integer.parseInt(object.get("type").toString());
                nextEpisodeId = Integer.parseInt(object.get("next").toString());
                prevEpisodeId = Integer.parseInt(object.get("prev").toString());
                episodeNumber = object.get("episode").toString();
                animeName = object.get("anime").toString();
                // A language version is opened with id -1 (onItemSelected): its reply names the episode.
                if (fromLanguage) episodeId = Integer.parseInt(object.get("id").toString());

                //----------------------------------------------------------------------------------
                prefs.setPlayerOption(context, object.get("ovh").toString(), 17);
                // Five option values from the reply are stored under preference slots 17, 18, 19,
                // 22 and 23. All five keys must be present, or the catch block ends processing
                // before the providers are built.
                prefs.setPlayerOption(context, object.get("ovm").toString(), 18);
                prefs.setPlayerOption(context, object.get("hop").toString(), 19);
                prefs.setPlayerOption(context, object.get("ovd").toString(), 22);
                prefs.setPlayerOption(context, object.get("oir").toString(), 23);
                //----------------------------------------------------------------------------------

                if (new JSONTokener(object.getString("players")).nextValue() instanceof JSONArray) {
                    //valid
                    JSONArray players = object.getJSONArray("players");
                    // This branch runs only when "players" parses as a JSON array, whether the
                    // reply sent it as an array or as a string. The seen state is updated before
                    // buildProviders, because buildProviders can start playback straight away.
                    updateSeenState(0);
                    buildProviders(players);
                } else {
                    // There are no usable providers, so the loader stops and a dialog explains
                    // this. The title, buttons and languages below are still updated from the same
                    // reply.
                    setLoadingState(0);
                    DialogHelper dialogHelper = new DialogHelper(context);
                    dialogHelper.showMessage("No se encontraron proveedores para el episodio");
                }

                // The host is cast to MainActivity. Any other host throws here and lands in the
                // catch block below, which skips the button and language updates.
                if(getActivity() != null) ((MainActivity) getActivity()).setActionTitle(animeName);
                episodeLabel.setText("Episodio " + episodeNumber);
                // INVISIBLE rather than GONE keeps the button's space, so the row layout doesn't
                // shift between the first, middle and last episodes.
                if (nextEpisodeId != 0) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                }

                if (prevEpisodeId != 0) {
                    prevButton.setVisibility(View.VISIBLE);
                } else {
                    prevButton.setVisibility(View.INVISIBLE);
                }

                episodesButton.setVisibility(View.VISIBLE);
                // The raw language string, kept in a field so onResume can rebuild the spinner
                // after the settings screen.
                language = object.get("lang").toString();
                parseLanguages(language);
            } catch (Exception e) {
                setLoadingState(0);
            }
        } else {
            // The reply reported a failure. With views present, the navigation buttons are hidden,
            // the loader stops and the server's message is shown.
            if (rootView != null) {
                hideProviderButtons();
                setLoadingState(0);
                DialogHelper dialogHelper = new DialogHelper(context);
                dialogHelper.showMessage(parsedData.get(1).toString());
            } else {
                // Without a root view the loading state is set to 1 instead, and no dialog is
                // shown.
                setLoadingState(1);
                hideProviderButtons();
            }
        }
    }

    @Override
    public void asyncRequestWithError(String errorMessage, int operationCode, int transactionCode) {
        // fetchProviders(0) builds its task with 6 in the position where the fallback request uses
        // 7. After a failure of operation 6, one fallback request of kind 1 is made automatically,
        // and a toast says the search continues.
        if (operationCode == 6) {
            providerError = 0;
            Toast.makeText(context, "Buscando proveedores de vídeo...", Toast.LENGTH_SHORT).show();
            fetchProviders(1);
        } else {
            // Any other failure sets the refresh kind to 1, so the next press of the refresh
            // button repeats the fallback request instead of the first one.
            providerError = 1;
            setLoadingState(0);
            Toast.makeText(context, "No fue posible obtener proveedores de vídeo, intente nuevamente si el problema persiste acuda a soporte vía e-mail directo, gracias.", Toast.LENGTH_LONG).show();
            setLoadingState(0);
        }
    }

    @Override
    public void asyncRequestTryAgain(int operationCode, int transactionCode, int tryAgain) {

    }

    //classes---------------------------------------------------------------
    class PlayerChromeClient extends WebChromeClient {
        //-----------------------------------------------------------------------------
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            // Returning true marks every page console message as handled, so WebView doesn't
            // forward it to the log.
            return true;
        }
        //-----------------------------------------------------------------------------

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Runs when the comments page opens a window, which setupCommentsWebView allows. A new
            // WebView is created, stacked full-size inside webviewFrame and returned through the
            // transport. sendToTarget completes the request so the page's window opens in it. Each
            // popup overwrites popupWebView.
            popupWebView = new WebView(context);
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.setWebViewClient(new PlayerWebViewClient());
            popupWebView.setWebChromeClient(this);
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.getSettings().setDomStorageEnabled(true);
            popupWebView.getSettings().setSupportZoom(false);
            popupWebView.getSettings().setBuiltInZoomControls(false);
            popupWebView.getSettings().setSupportMultipleWindows(true);
            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webviewFrame.addView(popupWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Empty, so a page's window.close() leaves the popup in place. The popup is removed only
         * through the close-popup reload path in PlayerWebViewClient.onPageFinished.
         */
        @Override
        public void onCloseWindow(WebView window) {
        }
    }

    /**
     * Serves both the comments WebView and its popups. What it does depends on commentMode when
     * each callback fires.
     */
    private class PlayerWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // In comment mode 1, reaching the login-success page opens the comments activity with
            // the tag "e" plus episodeId and kind 1. loginCount makes sure this happens only once
            // per fragment instance.
            if (commentMode == MODE_CHROMECAST) {
                if (url.contains("disqus.com/next/login-success/#!auth%3Asuccess") && loginCount == 0) {
                    Intent commentsIntent = new Intent(getActivity(), FbCommentsActivity.class);
                    commentsIntent.putExtra("comment", "e" + episodeId);
                    commentsIntent.putExtra("kind", 1);
                    startActivity(commentsIntent);
                    loginCount++;
                }
                setCommentsLoading(false);
            } else {
                if (commentMode == MODE_MAIN) {
                    super.onPageFinished(view, url);
                    String domain = Uri.parse(url).getHost();
                    setCommentsLoading(false);
                    // When the plugin's close-popup reload page finishes, the popup is removed
                    // after 600 ms and the plugin page is rebuilt, so the comments reload in the
                    // main view. The Handler is created on this callback's thread, so the Runnable
                    // runs on that same thread.
                    if (url.contains("/plugins/close_popup.php?reload")) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                webviewFrame.removeView(popupWebView);
                                setupCommentsWebView();
                            }
                        }, 600);
                    }
                } else {
                    setCommentsLoading(false);
                }
            }
        }

        //--------------------------------------------------------------------------------
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Stops the comments progress indicator, so it doesn't stay on screen when a page
            // fails with a certificate error.
            setCommentsLoading(false);

        }
        //----------------------------------------------------------------------------------

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (commentMode == MODE_MAIN) {
                // In plugin mode, returning true keeps the WebView from navigating. Only links
                // whose host is exactly m.facebook.com load in place, and every other link is
                // dropped. In the other mode, every URL loads normally.
                return !Uri.parse(url).getHost().equals("m.facebook.com");
            }
            return false;
        }
    }

    //----Clases-----------------------------------------------------------------------------------------------------
    private class CastSessionListener implements SessionManagerListener {
        @Override
        public void onSessionEnded(Session session, int error) {

        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {

        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {

        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            // Only session start does anything here. It takes the current session and sends
            // castUrl to it. The other callbacks leave the state unchanged.
            castSession = sessionManager.getCurrentCastSession();
            loadCastMedia(castSession);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {

        }

        @Override
        public void onSessionStarting(Session session) {

        }

        @Override
        public void onSessionEnding(Session session) {

        }

        @Override
        public void onSessionResuming(Session session, String s) {

        }

        @Override
        public void onSessionSuspended(Session session, int i) {

        }
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps these fields, such as the providers and selectedOption,
        // across configuration changes instead of rebuilding them. The options menu is requested
        // for the search and paint actions.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        try {
            // CastContext.getSharedInstance throws when Cast is unavailable on the device. The
            // catch then leaves sessionManager null, which is why every later use of it is wrapped
            // in try or checked for null.
            if (getActivity() != null)
                sessionManager = CastContext.getSharedInstance(getActivity()).getSessionManager();
        } catch (Exception e) {
        }
    }

    /**
     * These keys match the ones onCreateView reads. They are restored only when the fragment has
     * no arguments, because arguments take priority there.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        //----------------------------------------------------------------------------------------
        outState.putInt("id", episodeId);
        outState.putInt("anime_id", animeId);
        outState.putBoolean("seen", seen);
        outState.putBoolean("resume_content", resumeContent);
        outState.putString("prev_player", previousPlayer);
        outState.putInt("ads_clicks", adsClicks);
        //----------------------------------------------------------------------------------------
        super.onSaveInstanceState(outState);
    }

    /**
     * The share menu variant is inflated only when getFieldF returns exactly "1". An empty or
     * different value gets the menu with search and paint only.
     */
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppPreferences customPrefs = new AppPreferences();
        String userId = customPrefs.getFieldF(getContext());
        if (!TextUtils.isEmpty(userId))
            if (userId.equals("1")) {
                inflater.inflate(R.menu.search_share_and_paint, menu);
            } else {
                inflater.inflate(R.menu.search_and_paint, menu);
            }
        else {
            inflater.inflate(R.menu.search_and_paint, menu);
        }

        try {
            // item and searchItem point to the same menu entry. Its expand and collapse callbacks
            // below hide and show the other entries.
            MenuItem item = menu.findItem(R.id.search);
            //=================================================================
            searchItem = menu.findItem(R.id.search);
            //---------------------------------------------
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            // A cast failure or a missing view anywhere in this block falls into the empty catch
            // block, which leaves the menu inflated but without the search behaviour.
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setOnEditorActionListener(this);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }
            searchView.setIconifiedByDefault(false);
            SearchView.SearchAutoComplete tempAuto = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            //-----------------------------------------------------------------------------------------------------------------------------------
            tempAuto.setDropDownBackgroundResource(android.R.color.background_light);
            //-----------------------------------------------------------------------------------------------------------------------------------
            final int[] colorField = {-999999};
            final int[] colorTitle = {-999999};
            String[] choices = AnimeTitles.loadDefaultTips(getContext());
            // Each row reads the two theme colors again when it is bound, so a color change made
            // in settings shows up without recreating the adapter.
            ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.my_search_view, R.id.item, choices) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    AppPreferences customPrefs = new AppPreferences();
                    colorField[0] = customPrefs.getThemeColorPref(context, 1, 10);
                    colorTitle[0] = customPrefs.getThemeColorPref(context, 2, 10);

                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(R.id.item);
                    if (colorTitle[0] != -999999) {
                        tv.setTextColor(colorTitle[0]);
                    }
                    if (colorField[0] != -999999) {
                        tv.setBackgroundColor(colorField[0]);
                    }
                    return view;
                }
            };
            tempAuto.setAdapter(mAdapter);
            // Whenever the anchor is laid out, the dropdown is widened to the screen width minus
            // 32 pixels. For example, a 1080-pixel screen gives a 1048-pixel dropdown.
            View view = searchView.findViewById(searchText.getDropDownAnchor());
            if (view != null) {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
                        int margin = 32;
                        searchText.setDropDownWidth(screenWidth - margin);
                    }
                });
            }

            // The chosen suggestion is copied into the field and read back trimmed, so a tap on a
            // suggestion searches exactly the same way as typing it and pressing search.
            tempAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    tempAuto.setText((String) adapterView.getItemAtPosition(position));
                    String term = searchText.getText().toString().trim();
                    openSearch(term);
                }
            });
            //------------------------------------------------------------------------------------------------------------------------------------
            searchView.setOnSearchClickListener(v -> {
                // While the search field is open, every other menu item is hidden. This listener,
                // the close listener and the expand listener all route through
                // setOtherMenuItemsVisible.
                setOtherMenuItemsVisible(menu, searchItem, false);
            });

            searchView.setOnCloseListener(() -> {
                setOtherMenuItemsVisible(menu, searchItem, true);
                // Returning false lets SearchView carry out its default close behaviour after the
                // other items are shown again.
                return false;
            });
            //------------------------------------------------------------------------------------------------------------------------------------
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                //------------------------------------------------------------------------------------------------------
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Both expand callbacks return true, so the expand and collapse actions go
                    // ahead.
                    setOtherMenuItemsVisible(menu, searchItem, true);
                    return true;
                }
                //----------------------------------------------------
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    setOtherMenuItemsVisible(menu, searchItem, false);
                    return true;
                }
            });

        } catch (Exception e) {

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The flag is cleared for every item, so only a tap on paint leaves it set for onResume.
        returningFromSettings = false;
        switch (item.getItemId()) {
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text is made lowercase, spaces become underscores, and every character
                // outside letters, digits and underscore is removed. For example, "Episodio 12 de
                // Ábaco Uno" becomes "episodio_12_de_baco_uno". prefs.buildUrl then combines this
                // with the ids and the encoded parameter.
                String hexaEpisodeLink = DialogFactory.buildShareParam(2, episodeId);
                String customMessage = "Episodio " + episodeNumber + " de " + animeName;
                customMessage = customMessage.replaceAll(" ", "_").toLowerCase();
                customMessage = customMessage.replaceAll("[^a-zA-Z0-9_]+", "");
                String episodeLink = "http://share.example?msg=" + customMessage + "&v=";
                episodeLink = prefs.buildUrl(animeId, episodeId, hexaEpisodeLink, episodeLink, "e");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Legión Anime (Usa Google Play Store para descargar la aplicación.)");
                sendIntent.putExtra(Intent.EXTRA_TEXT, episodeLink + "\n Ve episodio " + episodeNumber + " de " + animeName + " en legión anime");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                return true;
            case R.id.paint:
                // This flag tells onResume to compare the theme, margin and background preferences
                // after the settings screen (section 4) closes.
                returningFromSettings = true;
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                settingsIntent.putExtra("section", 4);
                getActivity().startActivity(settingsIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        // IME_NULL covers an Enter key from a hardware keyboard. If searchText isn't set yet,
        // because the menu isn't built, the exception is swallowed and false lets the key be
        // handled normally.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            try {
                String term = searchText.getText().toString().trim();
                openSearch(term);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The host is cast to MainActivity, and any failure to collapse its toolbar is
            // ignored.
            if (getActivity() != null) ((MainActivity) getActivity()).collapseToolbar();
        } catch (Exception e) {

        }
        //---------------------------------------------------------------------------------
        View view = inflater.inflate(R.layout.fragment_video_players_new, container, false);
        // rootView also works as a marker that the views exist. asyncRequestCompleted checks it
        // before showing a failure dialog.
        rootView = view;
        context = getContext();
        activity = getActivity();
        prefs = new AppPreferences();
        networkChecker = new NetworkChecker();
        mediaHelper = new AppUtils(context);
        seenController = new AnimeRepository(context);
        //--------------------------------------------------------------------------------------------------------------------------
        Bundle bundle = this.getArguments();
        // Arguments take priority over saved state. With arguments, adsClicks keeps its current
        // value, which is 0 on a new instance, so the first launch may show an ad.
        if (bundle != null) {
            episodeId = bundle.getInt("id");
            animeId = bundle.getInt("anime_id");
            seen = bundle.getBoolean("seen");
            if (bundle.containsKey("resume_content")) resumeContent = bundle.getBoolean("resume_content");
            if (bundle.containsKey("prev_player")) previousPlayer = bundle.getString("prev_player");
            // Language mode needs both keys. episode_search replaces the default episode text,
            // which the language request sends and parseLanguages compares against.
            if (bundle.containsKey("from_lang") && bundle.containsKey("episode_search")) {
                episodeNumber = bundle.getString("episode_search");
                fromLanguage = bundle.getBoolean("from_lang");
            }
        } else {
            if (savedInstanceState != null) {
                episodeId = savedInstanceState.getInt("id");
                animeId = savedInstanceState.getInt("anime_id");
                adsClicks = savedInstanceState.getInt("ads_clicks");
                seen = savedInstanceState.getBoolean("seen");
                resumeContent = savedInstanceState.getBoolean("resume_content");
                previousPlayer = savedInstanceState.getString("prev_player");
            } else {
                // With no arguments and no saved state, adsClicks is 1, so markAdShown shows no ad
                // until something resets it to 0.
                episodeId = 0;
                animeId = 0;
                adsClicks = 1;
                seen = false;
                resumeContent = false;
                previousPlayer = "";
            }
        }
        //--------------------------------------------------------------------------------------------------------------------------
        layoutMode = prefs.getFormatType(context, 5);
        //--------------------------------------------------------------------------------------------------------------------------
        cachedBgType = prefs.getGeneralImg(context);
        // layoutMode must already be read at this point, because bindViews calls updateLayoutMode.
        // bindViews must then run before fetchProviders, because the callbacks touch the bound
        // views.
        backgroundPath = prefs.getLastImage(context);
        bindViews(view);
        bindClickListeners();
        //---------------------------------------------------------------------------------------
        //fetch Episode Location
        if (networkChecker.isConnected(context)) {
            // The loader is shown before the request, and the callbacks hide it again.
            setLoadingState(1);
            fetchProviders(0);
        } else {
            setLoadingState(0);
            Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
        }
        //---------------------------------------------------------------------------------------------------------------------------
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_options:
                if (providers != null && providers.size() > 0) {
                    selectedOption = providers.get(position).getOption();
                    loadPreview(providers.get(position).getName());
                }
                break;
            case R.id.sp_languages:
                if (languages != null && languages.size() > 0) {
                    // An entry's count holds that version's anime id. Picking the version already
                    // shown does nothing, so the preselection made in parseLanguages doesn't
                    // reopen the same episode.
                    if (animeId != languages.get(position).getCount()) {
                        // This local variable hides the field, so the arguments below carry the
                        // chosen version's id while the field still holds the current one.
                        int animeId = languages.get(position).getCount();
                        Bundle args = new Bundle();
                        FragmentManager fragmentManager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
                        i.a.a.a();
                        Fragment mFragment;
                        mFragment = new EpisodePlayerFragment();
                        // The id -1 is only a placeholder. With from_lang set, the new instance
                        // requests by anime id and episode number, and asyncRequestCompleted takes
                        // the real id from the reply.
                        args.putInt("id", -1);
                        args.putBoolean("from_lang", true);
                        args.putInt("anime_id", animeId);
                        args.putString("episode_search", episodeNumber);
                        mFragment.setArguments(args);
                        // The current screen is replaced and added to the back stack, so Back
                        // returns to the previous language version.
                        fragmentManager.beginTransaction().replace(R.id.content_frame, mFragment).addToBackStack(null).commit();
                    }
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview is released on pause, on stop and on destroy alike. A repeated call only
        // reloads about:blank again, and the guarded listener removal is simply attempted again.
        releasePlayer();
    }

    @Override
    public void onResume() {
        // This block runs only without a valid license. A pending jump flag presses the next
        // button, which advances to the next episode, and clears the flag. Otherwise a pending
        // close-jump flag in "source 1" mode relaunches the player. userSession is created in
        // bindViews, so onCreateView must have run before this.
        if (!userSession.hasValidLicense()) {
            if (prefs.isDoJump(context)) {
                nextButton.performClick();
                prefs.setDoJump(context, false);
            } else {
                if (prefs.isSourceEnabled(context, 1)) {
                    if (prefs.isCloseJump(context)) {
                        prefs.setCloseJump(context, false);
                        launchPlayer(0);
                    }
                }
            }
        }

        try {
            // The listener is registered again on every resume because releasePlayer removes it.
            // If Cast is unavailable, sessionManager is null and the catch block skips this.
            castSession = sessionManager.getCurrentCastSession();
            sessionManager.addSessionManagerListener(sessionListener);
        } catch (Exception e) {

        }

        if (returningFromSettings) {
            boolean change = false;
            boolean settingsChange = false;
            // Each of the five cached colors is compared with its preference. Any difference
            // repaints the screen. A difference at index 0, 2 or 3 (background, buttons, text)
            // also reloads the adapters' colors. For example, changing only the icon tint at index
            // 4 repaints without touching the adapters.
            for (int i = 1; i < 6; i++) {
                if (colorSettings.get(i - 1) != prefs.getThemeColorPref(context, i, 4)) {
                    colorSettings.set(i - 1, prefs.getThemeColorPref(context, i, 4));
                    if (i - 1 == 0 || i - 1 == 2 || i - 1 == 3) {
                        settingsChange = true;
                    }
                    change = true;
                }
            }

            // The top margin is reapplied only when the stored separation value changed, and the
            // new value is cached for the next comparison.
            if (cachedPreference != prefs.getSeparationScreen(context)) {
                cachedPreference = prefs.getSeparationScreen(context);
                userSession.applyTopMargin(scrollView, 2, false);
            }
            //-------------------------------------------------------------------------------------------------------------------------------------------------
            if (cachedBgType == prefs.getGeneralImg(context)) {
                // With the same background type, only type 1 (image) can still need a repaint, and
                // only when the stored image path changed. A change of type always repaints.
                if (cachedBgType == 1) {
                    if (cachedBgType == prefs.getGeneralImg(context)) {
                        if (!backgroundPath.equals(prefs.getLastImage(context))) {
                            change = true;
                        }
                    }
                }
            } else {
                change = true;
            }
            //-------------------------------------------------------------------------------------------------------------------------------------------------
            if (change)
                applyColors(1, false);
            // The layout mode is read again and applied. updateLayoutMode hides the language row
            // and reloads the comments when they are embedded. parseLanguages then shows the row
            // again if two or more versions still qualify.
            layoutMode = prefs.getFormatType(context, 5);
            updateLayoutMode();
            parseLanguages(language);
            //----------------------------------------------------------------------------------------------------------
            if (settingsChange) {
                // The adapters reload their colors and redraw. A failure here is ignored, so the
                // screen still finishes resuming.
                try {
                    if (optionAdapter != null) {
                        optionAdapter.loadColors(4);
                        optionAdapter.notifyDataSetChanged();
                    }
                    if (providerAdapter != null) {
                        providerAdapter.loadColors();
                        providerAdapter.notifyDataSetChanged();
                    }
                    if (languageAdapter != null) {
                        languageAdapter.loadColors();
                        languageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
            //----------------------------------------------------------------------------------------------------------
            returningFromSettings = false;
        }
        // The parent's onResume is called last, after the fragment's own state has been brought up
        // to date.
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        cancelFetch();
    }

    @Override
    public void onClick(View view) {
        // A new bundle and the activity's fragment manager are prepared on every click, even for
        // buttons that use neither.
        Bundle args = new Bundle();
        FragmentManager manager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        switch (view.getId()) {
            case R.id.bn_disqus:
                // The comment mode switches between 0 and 1. The button label names the mode you
                // would switch to next. setupCommentsWebView then loads the page for the new mode.
                if (commentMode == MODE_MAIN) {
                    disqusButton.setText("Comentar con Facebook");
                    commentMode = 1;
                } else {
                    disqusButton.setText("Comentar con Disqus");
                    commentMode = MODE_MAIN;
                }
                setupCommentsWebView();
                break;
            case R.id.fl_preview:
                // A tap on the preview area plays the selected provider with operation 0, the same
                // as a single tap on the preview WebView.
                launchPlayer(0);
                break;
            case R.id.bn_episodes:
                AnimeDetailFragment2 mAnimeDetailFragment2 = null;
                // Page codes are stored before the anime detail screen opens with animeId, and
                // that screen is added to the back stack.
                prefs.setPage(context, 97);
                prefs.setPrevPage(context, 0);
                prefs.setLastId(context, animeId);
                mAnimeDetailFragment2 = new AnimeDetailFragment2();
                args.putInt("id", animeId);
                mAnimeDetailFragment2.setArguments(args);
                manager.beginTransaction().replace(R.id.content_frame, mAnimeDetailFragment2).addToBackStack(null).commit();
                break;
            case R.id.bn_next:
                //----------------------------------------------------------------------------------------------------------
                i.a.a.a();
                // Opens a new instance for the next episode and keeps the anime id. The button is
                // visible only when the reply gave a non-zero next id. onResume can also trigger
                // this through performClick.
                Fragment nextFragment = null;
                nextFragment = new EpisodePlayerFragment();
                args.putInt("id", nextEpisodeId);
                args.putInt("anime_id", animeId);
                nextFragment.setArguments(args);
                manager.beginTransaction().replace(R.id.content_frame, nextFragment).addToBackStack(null).commit();
                break;

            case R.id.bn_prev:
                //----------------------------------------------------------------------------------------------------------
                i.a.a.a();
                // Opens a new instance for the previous episode. The button is visible only when
                // the reply gave a non-zero previous id.
                Fragment prevFragment = null;
                prevFragment = new EpisodePlayerFragment();
                args.putInt("id", prevEpisodeId);
                args.putInt("anime_id", animeId);
                prevFragment.setArguments(args);
                manager.beginTransaction().replace(R.id.content_frame, prevFragment).addToBackStack(null).commit();
                break;

            case R.id.fab_above:
            case R.id.fab_below:
                //----------
                i.a.a.a();
                // Asks for the providers again, using the request kind stored in providerError,
                // and shows the loader only when a connection is available.
                if (networkChecker.isConnected(context)) {
                    setLoadingState(1);
                    fetchProviders(providerError);
                } else {
                    setLoadingState(0);
                    Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_comment_above:
            case R.id.iv_comment_below:
                // Opens the standalone comments screen with the same "e" plus episodeId tag that
                // prepareComments uses for the embedded view.
                Intent commentsIntent = new Intent(getActivity(), FbCommentsActivity.class);
                commentsIntent.putExtra("comment", "e" + episodeId);
                startActivity(commentsIntent);
                break;
            case R.id.iv_flagx_above:
            case R.id.iv_flagx_below:
                //----------------------------------------------------------------------------------------------------
                i.a.a.a();
                // Saves a resume prompt for this episode so it can be reopened later. Then it
                // opens the contact screen with a report message that already names the selected
                // provider, the episode and the anime.
                AppPreferences preferences = new AppPreferences();
                String mnsg = "Estabas viendo el episodio # " + episodeNumber + " de " + animeName + " ¿desea continuar viendolo ? ,\n\n esta opción puede ser deshabilitada en el apartado de configuraciones en cualquier momento.";
                preferences.saveLastVideo(context, mnsg, episodeId, animeId, seen, resumeContent);
                preferences.setPrevPage(context, 100);
                preferences.setPage(context, 113);
                preferences.setPrevOrigin(context, -1);
                Fragment fragment = new ContactFragment();
                Bundle reportArgs = new Bundle();
                reportArgs.putString("message", "El proveedor " + selectedOption + " para el Episodio " + episodeNumber + " del Anime " + animeName + " presenta el siguiente inconveniente: ");
                //----------------------------------------------------------------------------------------------------
                fragment.setArguments(reportArgs);
                FragmentManager fragmentManager = this.getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                break;
            case R.id.iv_dwn_above:
            case R.id.iv_dwn_below:
                // This icon is visible only when buildProviders found at least one download
                // choice.
                showDownloadDialog();
                break;
            case R.id.iv_help_above:
            case R.id.iv_help_below:
                Intent help_ = new Intent(activity, HelpActivity.class);
                help_.putExtra("outer", 1);
                startActivity(help_);
                break;
            case R.id.iv_seen_above:
            case R.id.iv_seen_below:
                // The toggle works only when a local record for the episode exists. Without one,
                // the click does nothing.
                EpisodeRecord ef = seenController.findEpisodeById(episodeId);
                if (ef != null) {
                    if (!ef.isSeen()) {
                        // The first time an unseen episode is marked, and only while preference
                        // flag 1 hasn't been used up, a one-time prompt appears before the state
                        // changes.
                        if (prefs.consumeFirstTimeFlag(context, 1) == 1) {
                            DialogHelper dialogHelper = new DialogHelper(context);
                            dialogHelper.showAutoSeenPrompt();
                        }
                    }
                    // The new state is written locally, sent to the server, and mirrored in the
                    // seen field. updateSeenState(1) then redraws the icons without triggering
                    // automatic marking.
                    boolean newState = !ef.isSeen();
                    seenController.setEpisodeSeen(ef, newState);
                    seenController.startRemoteRequest(episodeId, newState, context, animeId);
                    seen = newState;
                    updateSeenState(1);
                }
                break;
            case R.id.iv_dwn_three_above:
            case R.id.iv_dwn_three_below:
                showImportantDialog();
                break;
        }
    }

    private void releasePlayer() {
        // Pausing and loading about:blank stops any media still playing in the preview. The Cast
        // listener is then removed. castSession is cleared only if that removal doesn't throw.
        playerWebView.onPause();
        playerWebView.loadUrl("about:blank");
        try {
            sessionManager.removeSessionManagerListener(sessionListener);
            castSession = null;
        } catch (Exception e) {

        }
    }

    /**
     * Parses the language list, for example "1-12,2-34|24|5,3-56". Each comma entry has the form
     * label-id or label-id|limit|excluded episodes. With episode 5, entry 2 is dropped because 5
     * is in its exclusions. With episode 30 it is dropped because its limit of 24 is below 30. The
     * spinner is shown only when two or more entries remain.
     */
    private void parseLanguages(String experimentalLy) {
        try {
            if (!TextUtils.isEmpty(experimentalLy)) {
                // Any dot or the text "null" anywhere in the string rejects the whole list, and
                // the row stays hidden.
                if (!experimentalLy.contains(".")) {
                    if (!experimentalLy.contains("null")) {
                        String[] languagesData = experimentalLy.split(",");
                        if (languagesData.length > 0) {
                            //1-2,2-1,3-1
                            boolean valid = false;
                            // Counts only the entries that are kept. valid becomes true as soon as
                            // any entry has two or three dash parts, even if every entry is
                            // filtered out later.
                            int validLanguages = 0;
                            List<LabeledCount> languages = new ArrayList<>();
                            for (int i = 0; i < languagesData.length; i++) {
                                String[] data = languagesData[i].split("-");
                                if (data.length >= 2 && data.length <= 3) {
                                    //data == [1,2]
                                    String language = data[0];
                                    int id = 0;
                                    int limit = 0;
                                    boolean disable = false;
                                    valid = true;

                                    // After splitting on "|", part 0 is the id, part 1 is the
                                    // episode limit and any further parts are episode numbers to
                                    // exclude. These are compared as floats, so "5" and "5.0"
                                    // count as equal.
                                    if (data[1].contains("|")) {
                                        String[] data2 = data[1].split("\\|");
                                        id = Integer.parseInt(data2[0]);
                                        limit = Integer.parseInt(data2[1]);

                                        if (data2.length > 2) {
                                            for (int j = 2; j < data2.length; j++) {
                                                if (Float.parseFloat(String.valueOf(data2[j])) == Float.parseFloat(episodeNumber))
                                                    disable = true;
                                            }
                                        }
                                    } else {
                                        id = Integer.parseInt(data[1]);
                                    }

                                    if (!disable) {
                                        // A limit of 0 means no limit. Otherwise the entry is kept
                                        // only when the limit is at least the current episode
                                        // number.
                                        if (limit != 0) {
                                            if (Float.parseFloat(String.valueOf(limit)) >= Float.parseFloat(episodeNumber)) {
                                                validLanguages++;
                                                languages.add(new LabeledCount(language, id, limit));
                                            }
                                        } else {
                                            validLanguages++;
                                            languages.add(new LabeledCount(language, id, limit));
                                        }
                                    }
                                }
                            }

                            // Fewer than two kept versions leaves the row as it was.
                            // updateLayoutMode always hides it first, so in practice it stays
                            // hidden.
                            if (valid && validLanguages >= 2) {
                                this.languages = languages;
                                if (languageSpinner != null) {
                                    // The old adapter is detached before a new one is attached, so
                                    // an earlier list can't stay on screen.
                                    languageSpinner.setAdapter(null);
                                }
                                languageAdapter = new LanguageSpinnerAdapter(context, languages);
                                languageSpinner.setAdapter(languageAdapter);
                                // The entry for the current anime is preselected without animation
                                // before the listener is attached. If a selection event still
                                // arrives, onItemSelected ignores it because the id matches.
                                for (int i = 0; i < languages.size(); i++) {
                                    if (languages.get(i).getCount() == animeId) languageSpinner.setSelection(i, false);
                                }
                                languageAdapter.loadColors();
                                languageSpinner.setOnItemSelectedListener(this);
                                beforeEpisodeLayout.setVisibility(View.VISIBLE);
                                languageLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure, such as a non-numeric id or episode number, hides both language
            // rows.
            beforeEpisodeLayout.setVisibility(View.GONE);
            languageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 0 means idle: the loader is hidden and the refresh buttons are shown. 1 means loading: the
     * loader is shown and the refresh buttons are hidden. Any other value hides all of them.
     */
    private void setLoadingState(int flag) {
        if (flag == 0) {
            loadingGif.setVisibility(View.INVISIBLE);
            fabBelow.setVisibility(View.VISIBLE);
            fabAbove.setVisibility(View.VISIBLE);
        } else {
            if (flag == 1) {
                loadingGif.setVisibility(View.VISIBLE);
                fabBelow.setVisibility(View.INVISIBLE);
                fabAbove.setVisibility(View.INVISIBLE);
            } else {
                loadingGif.setVisibility(View.INVISIBLE);
                fabBelow.setVisibility(View.INVISIBLE);
                fabAbove.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * kind 1 comes from the manual toggle and turns off automatic marking. An episode already seen
     * shows the seen icons. If DateChecker places its last-seen time inside the period given by 1
     * and "días", the mark is written again and resent. A last-seen time of 0 is rewritten locally
     * only.
     */
    private void updateSeenState(int kind) {
        seenAbove.setVisibility(View.VISIBLE);
        seenBelow.setVisibility(View.VISIBLE);
        EpisodeRecord ef = seenController.findEpisodeById(episodeId);
        if (ef != null && ef.isSeen()) {
            showSeenIcons();
            DateChecker checker = new DateChecker(context);
            long lastTime = ef.getLastSeen();
            if (lastTime > 0 && checker.isWithinPeriod(ef.getLastSeen(), 1, "días")) {
                seenController.setEpisodeSeen(ef, true);
                seenController.startRemoteRequest(episodeId, true, context, animeId);
            } else if (lastTime == 0) {
                seenController.setEpisodeSeen(ef, true);
            }

        } else {
            // With automatic marking enabled and not called from the toggle, the episode is marked
            // seen. If it has no local record, one is created from its id and number first, and
            // the change is also sent to the server.
            if (prefs.isAutomaticSeen(context) && kind != 1) {
                EpisodeRecord newRecord = null;
                if (ef != null) {
                    newRecord = seenController.findEpisodeById(episodeId);
                } else {
                    Episode episode = new Episode(episodeId, episodeNumber, "", 0);
                    newRecord = seenController.upsertEpisodeFromItem(episode, animeId);
                }
                seenController.setEpisodeSeen(newRecord, true);
                seenController.startRemoteRequest(episodeId, true, context, animeId);
                showSeenIcons();
            } else {
                // Otherwise the icons simply reflect the seen field, which comes from the
                // arguments, the saved state or the last toggle.
                if (!seen) {
                    seenAbove.setImageResource(R.drawable.ic_visibility_off);
                    seenBelow.setImageResource(R.drawable.ic_visibility_off);
                } else {
                    if (seen) {
                        seenAbove.setImageResource(R.drawable.ic_visibility);
                        seenBelow.setImageResource(R.drawable.ic_visibility);
                    }
                }
            }
        }
    }

    /**
     * Plays the current selection and relies on the fields loadPreview set. It saves a resume
     * prompt and blanks the preview. videoType 0 only shows a region warning, and types 1 to 6
     * open a player. External links open through view intents. Other links go to an in-app
     * activity chosen by the substrings of the provider code, checked in a fixed order.
     */
    private void launchPlayer(int operation) {
        String mnsg = "Estabas viendo el episodio # " + episodeNumber + " de " + animeName + " ¿desea continuar viendolo ? ,\n\n esta opción puede ser deshabilitada en el apartado de configuraciones en cualquier momento.";
        prefs.saveLastVideo(context, mnsg, episodeId, animeId, seen, resumeContent);
        playerWebView.onPause();
        playerWebView.loadUrl("about:blank");
        // The preview's cache and history are cleared unless the cloud preference is on.
        if (!prefs.isCloud(context)) {
            playerWebView.clearCache(true);
            playerWebView.clearHistory();
        }
        if (videoType == 0) {
            Toast.makeText(context, "Es probable usted se encuentre fuera de la región del proveedor, favor de comunicarse vía mail directo, de antemano gracias.", Toast.LENGTH_LONG).show();

        } else if (videoType >= 1 && videoType <= 6) {
            // The ad is shown at most once until adsClicks is reset. Any running Cast session is
            // ended before local playback starts.
            markAdShown();
            try {
                if (sessionManager != null) sessionManager.endCurrentSession(true);
            } catch (Exception e) {

            }

            if (videoUrl.contains("youtube") || videoUrl.contains("drive.google")) {
                if (videoUrl.contains("drive.google")) {
                    Toast.makeText(context, "Intentado abrir en Google Drive, es posible tenga que dar click otra vez.", Toast.LENGTH_SHORT).show();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.google.android.apps.docs");
                        intent.setData(Uri.parse(videoUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Uri myUri = Uri.parse(videoUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(myUri, "video/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e2) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                            startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    startActivity(intent);
                }
            } else {
                // videoType 5 or 6, or the alternative player preference, sends every link to the
                // in-app WebView player and skips the code checks below.
                if (videoType >= 5 || prefs.isAlternativePlayer(context)) {
                    MyAdBlocksWebViewActivity.start(activity, videoUrl, getResources().getColor(R.color.colorPrimary), selectedOption, String.valueOf(animeId), String.valueOf(episodeId));
                } else {
                    Intent intent = null;
                    // The code checks run top to bottom, so earlier ones win. For example,
                    // "F1S-AD" matches the F1S check before the general F1 check. "F1A" reaches
                    // the F1 check and is then forced to ProVideoActivity. Several checks choose
                    // between activities depending on isAppInstalled.
                    if (selectedOption != null && (selectedOption.contains("F0") || selectedOption.contains("FCLOUD"))) {
                        if (!mediaHelper.isAppInstalled()) {
                            intent = new Intent(activity, ProVideoActivity.class);
                        } else {
                            intent = new Intent(activity, ProWebViewActivity.class);
                        }

                    } else {
                        if (selectedOption != null && (selectedOption.contains("F1C") || selectedOption.contains("F1S") || selectedOption.contains("A3") || selectedOption.contains("FGOD"))) {
                            intent = new Intent(activity, ProWebViewActivity.class);
                        } else {
                            if (selectedOption != null && (selectedOption.contains("F1"))) {
                                if (!mediaHelper.isAppInstalled()) {
                                    intent = new Intent(activity, ProVideoActivity.class);
                                } else {
                                    intent = new Intent(activity, ProWebViewActivity.class);
                                }
                                if (selectedOption.equals("F1A")) {
                                    intent = new Intent(activity, ProVideoActivity.class);
                                }
                            } else {
                                if (selectedOption != null && (selectedOption.contains("F2") || selectedOption.contains("A2"))) {
                                    intent = new Intent(activity, ProVideoActivity.class);
                                } else {
                                    if (selectedOption != null && selectedOption.contains("F3") || selectedOption.contains("F6") || selectedOption.contains("FMM") || selectedOption.contains("FRU") || selectedOption.contains("FY") || selectedOption.contains("FMP4") || selectedOption.contains("FHD") || selectedOption.contains("FJK") || selectedOption.contains("FSTREAM")) {
                                        if (!mediaHelper.isAppInstalled()) {
                                            intent = new Intent(activity, ProVideoActivity.class);
                                        } else {
                                            intent = new Intent(activity, ProWebViewActivity.class);
                                        }

                                    } else {
                                        if (selectedOption != null && (selectedOption.contains("FIRE"))) {
                                            intent = new Intent(activity, ProWebViewActivity.class);
                                        } else {
                                            // The fallback for unmatched codes is WebVideoActivity
                                            // when videoType isn't 2 and isAppInstalled is true,
                                            // and VideoActivity otherwise.
                                            if (videoType != 2 && mediaHelper.isAppInstalled()) {
                                                intent = new Intent(activity, WebVideoActivity.class);
                                            } else {
                                                intent = new Intent(activity, VideoActivity.class);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                    //---------------------------------------------------
                    intent.putExtra("video_url", String.valueOf(videoUrl));
                    // All ids are passed as strings. A null anime name or episode number is
                    // replaced with a fixed placeholder.
                    intent.putExtra("type_video", String.valueOf(videoType));
                    if (animeName != null) {
                        intent.putExtra("anime", animeName);
                    } else {
                        intent.putExtra("anime", "anime");
                    }
                    if (episodeNumber != null) {
                        intent.putExtra("episode", episodeNumber);
                    } else {
                        intent.putExtra("episode", "episodio");
                    }
                    intent.putExtra("anime_id", String.valueOf(animeId));
                    intent.putExtra("episode_id", String.valueOf(episodeId));
                    intent.putExtra("next_episode_id", String.valueOf(nextEpisodeId));
                    intent.putExtra("player", selectedOption);

                    // forceOperation overrides the caller's operation with 3. For example, a
                    // download requested with operation 1 still opens with operation 3.
                    if (forceOperation) {
                        intent.putExtra("operation", 3);
                    } else {
                        intent.putExtra("operation", operation);
                    }
                    // In "source 1" mode without a license, the first call that gets this far only
                    // counts itself in pendingOperation and returns, so nothing opens. Every later
                    // call goes through.
                    boolean more = prefs.isSourceEnabled(context, 1);
                    if (more && !userSession.hasValidLicense()) {
                        if (pendingOperation == 0) {
                            pendingOperation++;
                            intent.putExtra("operation", 3);
                            return;
                        }
                    }

                    // In that mode every launch re-arms the ad and uses operation 3. Without it,
                    // the pending jump flag is cleared so onResume won't advance to the next
                    // episode.
                    if (more) {
                        adsClicks = 0;
                        intent.putExtra("operation", 3);
                    } else {
                        prefs.setDoJump(context, false);
                    }
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onProviderClick(ProviderListAdapter.ProviderViewHolder holder, ProviderOption model, int position) {
        // loadPreview sets videoUrl and videoType for this provider before launchPlayer reads
        // them, so the two calls must stay in this order.
        if (providers != null && providers.size() > 0) {
            selectedOption = model.getOption();
            loadPreview(model.getName());
            launchPlayer(0);
        }
    }

    private void openSearch(String term) {
        try {
            // The search view is collapsed before the directory screen opens with the search term.
            // The screen is added to the back stack, and the host's section is set to 1.
            searchItem.collapseActionView();
            Fragment fragment = new DirectoryFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            args.putString("search", term);
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                ((MainActivity) getActivity()).updateSection(1);
            }
        } catch (Exception e) {
        }
    }

    private void setOtherMenuItemsVisible(Menu menu, MenuItem exception, boolean visible) {
        try {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Items are compared by reference, so only the search item itself keeps its
                // visibility.
                if (item != exception) item.setVisible(visible);
            }
        } catch (Exception e) {

        }
    }

    private void prepareComments() {
        // API slots 0, 1, 2 and 4 supply the post base, the page URL, the image and the comments
        // page base. For example, episode 345 gives the tag "e345", which is added to the end of
        // both bases.
        String postUrl = prefs.getApiUrl(context, 0);
        ogUrl = prefs.getApiUrl(context, 1);
        ogImage = prefs.getApiUrl(context, 2);
        commentTag = "e" + episodeId;
        commentTargetUrl = postUrl + commentTag;
        commentsUrl = prefs.getApiUrl(context, 4) + commentTag;
        setCommentsLoading(true);
        setupCommentsWebView();
    }

    private void loadCastMedia(CastSession session) {
        // Without a cast URL, nothing is sent. Otherwise a buffered mp4 item with the anime and
        // episode titles is loaded and starts playing from position 0. Its stream duration is set
        // to 33 × 1000 = 33000 ms.
        if (!TextUtils.isEmpty(castUrl)) {
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, "Anime " + animeName);
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Episodio " + episodeNumber);
            MediaInfo mediaInfo = new MediaInfo.Builder(castUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(mediaMetadata)
                    .setStreamDuration(33 * 1000)
                    .build();
            session.getRemoteMediaClient().load(mediaInfo, true, 0);
        }
    }

    private void cancelFetch() {
        try {
            // Cancelling with true asks the task to interrupt its thread. Errors are ignored
            // because this runs during onDestroy.
            if (fetchTask != null) fetchTask.cancel(true);
        } catch (Exception e) {
        }
    }

    private void updateLayoutMode() {
        // The language rows are hidden on every call. parseLanguages shows them again when the
        // language data still qualifies.
        beforeEpisodeLayout.setVisibility(View.GONE);
        languageLayout.setVisibility(View.GONE);
        if (layoutMode == 0) {
            previewFrame.setVisibility(View.VISIBLE);
            scrollBelow.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            scrollAbove.setVisibility(View.VISIBLE);
            optionSpinner.setVisibility(View.VISIBLE);
            optionLegend.setVisibility(View.VISIBLE);
            providersLayout.setVisibility(View.GONE);
            simpleProvidersLayout.setVisibility(View.VISIBLE);
        } else {
            if (layoutMode == 1) {
                previewFrame.setVisibility(View.VISIBLE);
                scrollBelow.setVisibility(View.VISIBLE);
                scrollAbove.setVisibility(View.GONE);
                optionSpinner.setVisibility(View.GONE);
                optionLegend.setVisibility(View.GONE);
                scrollBelow.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                providersLayout.setVisibility(View.GONE);
                simpleProvidersLayout.setVisibility(View.GONE);
            } else {
                previewFrame.setVisibility(View.GONE);
                scrollBelow.setVisibility(View.GONE);
                scrollAbove.setVisibility(View.VISIBLE);
                scrollBelow.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                scrollAbove.setVisibility(View.VISIBLE);
                optionSpinner.setVisibility(View.VISIBLE);
                optionLegend.setVisibility(View.VISIBLE);
                providersLayout.setVisibility(View.VISIBLE);
                simpleProvidersLayout.setVisibility(View.GONE);
            }
        }
        // When comments are set to appear elsewhere, the embedded view is hidden and the comment
        // icons open the comments screen instead. Otherwise every call reloads the embedded
        // comments through prepareComments.
        if (!prefs.isCommentsWhere(context)) {
            webviewFrame.setVisibility(View.GONE);
            disqusButton.setVisibility(View.GONE);
            commentAbove.setVisibility(View.VISIBLE);
            commentBelow.setVisibility(View.VISIBLE);
        } else {
            webviewFrame.setVisibility(View.VISIBLE);
            disqusButton.setVisibility(View.VISIBLE);
            commentAbove.setVisibility(View.GONE);
            commentBelow.setVisibility(View.GONE);
            prepareComments();
        }
    }

    private void showSeenIcons() {
        // Makes both seen icons visible and switches them to the "seen" image.
        seenAbove.setVisibility(View.VISIBLE);
        seenAbove.setImageResource(R.drawable.ic_visibility);
        seenBelow.setVisibility(View.VISIBLE);
        seenBelow.setImageResource(R.drawable.ic_visibility);
    }

    private void fetchProviders(int kind) {
        int id = prefs.getUserId(context);
        // A request is made only when the stored user id is 0. Any other id just stops the loader
        // without a request.
        if (id == 0) {
            if (fromLanguage) {
                //In case user selects a language
                ArrayList<String> args = new ArrayList<>(Arrays.asList(String.valueOf(animeId), episodeNumber));
                // Language mode asks by anime id and episode number, with 26 in the operation
                // position. The callback reads the real episode id from the reply.
                fetchTask = new ApiRequestTask(this, context, 120, 26, 3, args);
                fetchTask.execute();
            } else {
                //Normal episode case
                ArrayList<String> args = new ArrayList<>(Arrays.asList(String.valueOf(episodeId)));
                // Kind 1 is the fallback request (7). Kind 0 is the first request (6), which also
                // uses 170 instead of 120 in the first number position. Other kinds make no
                // request.
                if (kind == 1) {
                    fetchTask = new ApiRequestTask(this, context, 120, 7, 1, args);
                    fetchTask.execute();
                } else {
                    if (kind == 0) {
                        fetchTask = new ApiRequestTask(this, context, 170, 6, 2, args);
                        fetchTask.execute();
                    }
                }
            }
        } else {
            setLoadingState(0);
        }
    }

    private void openExternalUrl(int operation) {
        try {
            Intent intentMega = new Intent(Intent.ACTION_VIEW);
            // 1 opens firstUrl, and any other value opens secondUrl. If no app can handle the
            // link, the exception is swallowed and nothing happens.
            if (operation == 1) {
                intentMega.setData(Uri.parse(firstUrl));
            } else {
                intentMega.setData(Uri.parse(secondUrl));
            }
            startActivity(intentMega);
        } catch (Exception e) {

        }
    }

    /**
     * Prepares the preview for the named provider. It decodes the stream data into videoUrl and
     * videoType, and sets the WebView's settings and overlay according to the provider code. A new
     * WebViewClient and the touch listener are attached on every call.
     */
    @SuppressLint({"AddJavascriptInterface", "ClickableViewAccessibility", "SetJavaScriptEnabled"})
    private void loadPreview(String parsedUrl) {
        playerWebView.setVisibility(View.INVISIBLE);
        loadLegend.setVisibility(View.VISIBLE);
        // The hint text depends on the layout mode: the spinner wording for mode 0 and the tab
        // wording otherwise.
        if (layoutMode == 0) {
            loadLegend.setText("Puedes dar click aqui para ir a pantalla completa\n\n" + "Cargando Vista previa de " + selectedOption + "\n" + "También puedes cambiar de opción arriba en '" + "Elija una opción'");
        } else {
            loadLegend.setText("Puedes dar click aqui para ir a pantalla completa\n\n\n" + "Cargando Vista previa de " + selectedOption + "\n" + "También puedes cambiar de opción arriba donde dice '" + "F1, F2, F3'");
        }

        // parseStreamUrl returns the stream URL at index 0 and its type at index 1. When
        // responseType is 0, videoType keeps its previous value, which starts at 0 and makes
        // launchPlayer show the region warning.
        ArrayList<String> data = prefs.parseStreamUrl(context, parsedUrl);
        videoUrl = data.get(0);
        Uri uri = Uri.parse(data.get(0));
        if (responseType != 0) {
            videoType = Integer.parseInt(data.get(1));
        }

        playerWebView.getSettings().setLoadWithOverviewMode(true);
        playerWebView.getSettings().setUseWideViewPort(false);
        playerWebView.getSettings().setSupportZoom(false);
        playerWebView.getSettings().setJavaScriptEnabled(true);
        playerWebView.setBackgroundColor(Color.TRANSPARENT);
        playerWebView.onResume();
        playerWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        // "AM" never previews. JavaScript and images are turned off, the view is paused and
        // playback starts at once.
        if (selectedOption != null && selectedOption.equals("AM")) {
            blackOverlay.setVisibility(View.INVISIBLE);
            playerWebView.getSettings().setAllowContentAccess(false);
            playerWebView.getSettings().setBlockNetworkImage(true);
            playerWebView.getSettings().setLoadsImagesAutomatically(false);
            playerWebView.getSettings().setJavaScriptEnabled(false);
            playerWebView.onPause();
            launchPlayer(0);
        } else {
            // The code branches decide the overlay. F4/A4 get an overlay for 3000 ms, F2/A2 run
            // with JavaScript off and an overlay for 5000 ms, and F1S and FY keep an overlay
            // without a timer. The checks run in order, so "F2" is tested before "F1S".
            if (selectedOption != null && (selectedOption.equals("WEB") || selectedOption.contains("F6"))) {
                blackOverlay.setVisibility(View.INVISIBLE);
                playerWebView.getSettings().setBlockNetworkImage(true);
                playerWebView.getSettings().setLoadsImagesAutomatically(false);
            } else {
                if (selectedOption != null && (selectedOption.equals("F4") || selectedOption.equals("A4"))) {
                    blackOverlay.setVisibility(View.VISIBLE);
                    playerWebView.getSettings().setBlockNetworkImage(true);
                    playerWebView.getSettings().setLoadsImagesAutomatically(false);
                    hideAfterDelay(3000);
                } else {
                    if (selectedOption != null && (selectedOption.contains("F2") || selectedOption.contains("A2"))) {
                        playerWebView.getSettings().setJavaScriptEnabled(false);
                        playerWebView.getSettings().setBlockNetworkImage(true);
                        playerWebView.getSettings().setLoadsImagesAutomatically(false);
                        blackOverlay.setVisibility(View.VISIBLE);
                        hideAfterDelay(5000);
                    } else {
                        if (selectedOption != null && (selectedOption.contains("F1S") || selectedOption.contains("FY"))) {
                            blackOverlay.setVisibility(View.VISIBLE);
                            playerWebView.getSettings().setBlockNetworkImage(true);
                            playerWebView.getSettings().setLoadsImagesAutomatically(false);
                        } else {
                            // These codes keep the black overlay without changing the settings.
                            // Any code not matched so far shows no overlay.
                            if (selectedOption != null && (selectedOption.contains("F1NIX") || selectedOption.contains("F1C") || selectedOption.contains("F1A") || selectedOption.contains("FMP4"))) {
                                blackOverlay.setVisibility(View.VISIBLE);
                            } else {
                                blackOverlay.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
        //-------------------------------------------------------------------
        try {
            // Taps on the preview go through touchListener, which starts playback on a single tap.
            playerWebView.setOnTouchListener(touchListener);
        } catch (Exception e) {

        }


        playerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {

                // For F4/A4, each loaded resource injects a script that hides the first element
                // with class 'mgbox'.
                if (selectedOption.equals("F4") || selectedOption.equals("A4")) {
                    view.loadUrl("javascript:(function() { " + "document.getElementsByClassName('mgbox')[0].style.display='none'; })()");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // For URLs containing any of the three listed substrings: once a "chk_jschl" page
                // finishes, cookies are synced and videoUrl is loaded again behind the overlay.
                // The overlay lifts only when videoUrl itself finishes loading.
                if (url.contains("boom") || url.contains("tvani") || url.contains("flv.net")) {
                    if (url.contains("chk_jschl")) {
                        blackOverlay.setVisibility(View.VISIBLE);
                        CookieSyncManager.getInstance().sync();
                        view.loadUrl(videoUrl);
                    } else {
                        if (url.equals(videoUrl)) {
                            blackOverlay.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                if (selectedOption.equals("F4") || selectedOption.equals("A4")) {
                    view.loadUrl("javascript:(function() { " + "document.getElementsByClassName('mgbox')[0].style.display='none'; })()");
                }
                // A finished page shows the preview and removes the hint. F1C codes then put back
                // a hint asking the user to tap.
                loadLegend.setVisibility(View.INVISIBLE);
                playerWebView.setVisibility(View.VISIBLE);
                if (selectedOption.contains("F1C")) {
                    loadLegend.setVisibility(View.VISIBLE);
                    loadLegend.setText("Por favor dar click aquí");
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Each request is checked with a new VideoPlaybackHelper. When shouldSkipUrl
                // accepts it, an empty text/plain response is returned, so the page gets no
                // content for that request.
                VideoPlaybackHelper helper = new VideoPlaybackHelper(context);
                boolean condition = helper.shouldSkipUrl(url, "2");
                if (condition) return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true on every path keeps the WebView from navigating by itself. For
                // the three listed substrings, a challenge URL is loaded explicitly, and any other
                // URL not containing videoUrl is redirected back to videoUrl. All other links are
                // ignored.
                if (url.contains("boom") || url.contains("tvani") || url.contains("flv.net")) {
                    if (url.contains("chk_jschl")) {
                        blackOverlay.setVisibility(View.VISIBLE);
                        CookieManager cookieManager = CookieManager.getInstance();
                        String cookie = cookieManager.getCookie(url);
                        CookieSyncManager.getInstance().sync();
                        view.loadUrl(url);
                    } else {
                        if (!url.contains(videoUrl)) {
                            view.loadUrl(videoUrl);
                        }
                    }
                }
                return true;
            }
        });

        // In tab mode the preview is shown right away instead of waiting for the page to finish.
        if (layoutMode == 1) {
            playerWebView.setVisibility(View.VISIBLE);
        }
    }

    private void confirmRedirect(int operation) {
        // The first redirect, while preference flag 5 is unused, asks for confirmation and shows
        // the ad only on OK. Later redirects show the ad and open the link directly.
        if (prefs.consumeFirstTimeFlag(context, 5) == 1) {
            AlertDialog.Builder builder = DialogFactory.createDialogBuilder(getActivity());
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                markAdShown();
                openExternalUrl(operation);
            });

            builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
            builder.setTitle("Atención");
            builder.setMessage("Usted será redirigido a Mega, en caso de que el enlace no esté disponible o no le guste esta forma puede descargar dentro de la mayoría de los proveedores como " +
                    "F1C,F2,etc. (los cuales no son mega y son diferentes cada uno) \n\nPara más información puede consultar el apartado de preguntas frecuentes");
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            markAdShown();
            openExternalUrl(operation);
        }
    }

    private void showDownloadDialog() {
        // downloadProviders is filled by buildProviders, and the download icons become visible
        // only when it has entries.
        if (downloadProviders.size() > 0) {
            final List<String> providers = new ArrayList<>();
            for (int i = 0; i < downloadProviders.size(); i++) {
                String name = downloadProviders.get(i).getOption();
                // The first matching suffix is used. For example, "F0L" also contains "F0", so it
                // gets the same suffix as "F0".
                if (name.contains("F0")) {
                    name += " (mega)";
                } else if (name.contains("FIRE") || name.equals("F1")) {
                    name += " (media fire - experimental)";
                } else if (name.contains("F1S-AD")) {
                    name += " (zippy share - experimental)";
                }
                providers.add(name);
            }
            CharSequence[] cs = providers.toArray(new CharSequence[providers.size()]);
            AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
            builder.setTitle("Descargar desde:");
            builder.setItems(cs, (dialog, which) -> {
                // The dialog index maps back to downloadProviders, because the labels were built
                // one per entry in the same order. Exact F0 and F0L go to external links 1 and 2.
                // Other choices load the preview and then launch with operation 1.
                String temp = downloadProviders.get(which).getOption();
                selectedOption = temp;
                if (temp.equals("F0")) {
                    confirmRedirect(1);
                } else {
                    if (temp.equals("F0L")) {
                        confirmRedirect(2);
                    } else {
                        loadPreview(downloadProviders.get(which).getName());
                        launchPlayer(1);
                    }
                }
            });
            builder.show();
        }
    }

    private void bindClickListeners() {
        providerList.setOnClickListener(this);
        //---
        fabAbove.setOnClickListener(this);
        // Each action exists twice, in the bar above and the bar below. Both copies share ids
        // handled by the same case in onClick.
        commentAbove.setOnClickListener(this);
        reportAbove.setOnClickListener(this);
        downloadAbove.setOnClickListener(this);
        helpAbove.setOnClickListener(this);
        seenAbove.setOnClickListener(this);
        downloadThreeAbove.setOnClickListener(this);
        //---
        fabBelow.setOnClickListener(this);
        commentBelow.setOnClickListener(this);
        reportBelow.setOnClickListener(this);
        downloadBelow.setOnClickListener(this);
        helpBelow.setOnClickListener(this);
        seenBelow.setOnClickListener(this);
        downloadThreeBelow.setOnClickListener(this);
        //---
        episodesButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previewFrame.setOnClickListener(this);
        disqusButton.setOnClickListener(this);
    }

    private void markAdShown() {
        // Shows at most one ad until adsClicks is set back to 0. A host that isn't a MainActivity
        // makes the cast throw, and the catch block skips the ad.
        if (adsClicks == 0) {
            adsClicks++;
            try {
                ((MainActivity) getActivity()).showAdsIfNeeded(0);
            } catch (Exception e) {

            }

        }
    }

    private void hideProviderButtons() {
        // INVISIBLE keeps the row's layout. asyncRequestCompleted shows the buttons again once a
        // reply arrives.
        episodesButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        prevButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The argument is a delay in milliseconds. A background thread sleeps for that long, then
     * hides the overlay on the UI thread. If the thread can't be started, the overlay is hidden at
     * once.
     */
    private void hideAfterDelay(final int kind) {
        try {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(kind);
                    } catch (Exception e) {

                    }
                    activity.runOnUiThread(() -> blackOverlay.setVisibility(View.INVISIBLE));
                }
            };
            t.start();

        } catch (Exception e) {
            blackOverlay.setVisibility(View.INVISIBLE);
        }
    }

    private void showImportantDialog() {
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(getActivity());
        // OK shows the ad if it is due and opens castUrl with any app that can view it.
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            markAdShown();
            Intent intentMega = new Intent(Intent.ACTION_VIEW);
            intentMega.setData(Uri.parse(castUrl));
            startActivity(intentMega);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        builder.setTitle("Importante");
        // The long explanation appears only while preference flag 4 is unused. After that only the
        // short question is shown.
        if (prefs.consumeFirstTimeFlag(context, 4) == 1) {
            builder.setMessage("Esta opción está destinada para los dispositivos que no le es compatible la descarga o chromecast por medio de la versión pantalla completa. " + "\n\nSi no le es de utilidad está opción puede deshabilitar en apartado configuraciones, para más información sobre descargas o chromecast puede consultar el apartado de preguntas frecuentes.  \n\n¿ Deseas ir al proveedor de descargas / chromecast ?");
        } else {
            builder.setMessage("¿ Deseas ir al proveedor de descargas / chromecast ?");
        }
        AlertDialog confirmationAlert = builder.create();
        confirmationAlert.show();
    }

    /**
     * Finds every view, hides the download and seen icons and the navigation buttons until a reply
     * arrives, then applies the layout mode. updateLayoutMode uses the comment views and the
     * progress bar, so it must stay after every findViewById it touches. The userSession object
     * that onResume relies on is also created here.
     */
    private void bindViews(View view) {
        providerList = view.findViewById(R.id.rv_providers);
        providersLayout = view.findViewById(R.id.ll_rv_providers);
        simpleProvidersLayout = view.findViewById(R.id.ll_simple_providers);
        loadingGif = view.findViewById(R.id.giv);
        loadLegend = view.findViewById(R.id.tv_legend_load);
        previewFrame = view.findViewById(R.id.fl_preview);
        optionSpinner = view.findViewById(R.id.sp_options);
        languageSpinner = view.findViewById(R.id.sp_languages);
        fabAbove = view.findViewById(R.id.fab_above);
        commentAbove = view.findViewById(R.id.iv_comment_above);
        reportAbove = view.findViewById(R.id.iv_flagx_above);
        helpAbove = view.findViewById(R.id.iv_help_above);
        downloadAbove = view.findViewById(R.id.iv_dwn_above);
        seenAbove = view.findViewById(R.id.iv_seen_above);
        downloadThreeAbove = view.findViewById(R.id.iv_dwn_three_above);
        downloadAbove.setVisibility(View.INVISIBLE);
        seenAbove.setVisibility(View.INVISIBLE);
        downloadThreeAbove.setVisibility(View.INVISIBLE);
        barAbove = view.findViewById(R.id.ll_bar_bottom_above);
        scrollAbove = view.findViewById(R.id.horizontalScroll_above);
        fabBelow = view.findViewById(R.id.fab_below);
        commentBelow = view.findViewById(R.id.iv_comment_below);
        reportBelow = view.findViewById(R.id.iv_flagx_below);
        helpBelow = view.findViewById(R.id.iv_help_below);
        downloadBelow = view.findViewById(R.id.iv_dwn_below);
        seenBelow = view.findViewById(R.id.iv_seen_below);
        downloadThreeBelow = view.findViewById(R.id.iv_dwn_three_below);
        downloadBelow.setVisibility(View.INVISIBLE);
        seenBelow.setVisibility(View.INVISIBLE);
        downloadThreeBelow.setVisibility(View.INVISIBLE);
        barBelow = view.findViewById(R.id.ll_bar_bottom_below);
        beforeEpisodeLayout = view.findViewById(R.id.ll_before_tv_episode);
        languageLayout = view.findViewById(R.id.ll_language);
        scrollBelow = view.findViewById(R.id.horizontalScroll_below);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        blackOverlay = view.findViewById(R.id.ll_black);
        episodesButton = view.findViewById(R.id.bn_episodes);
        nextButton = view.findViewById(R.id.bn_next);
        prevButton = view.findViewById(R.id.bn_prev);
        hideProviderButtons();
        playerWebView = view.findViewById(R.id.webview);
        playerWebView.setBackgroundColor(Color.BLACK);
        noteView = view.findViewById(R.id.tv_note);
        optionListLegend = view.findViewById(R.id.tv_legend_option_list);
        optionLegend = view.findViewById(R.id.tv_legend_option);
        episodeLabel = view.findViewById(R.id.tv_episode);
        commentsWebView = view.findViewById(R.id.commentsView);
        commentsWebViewTwo = view.findViewById(R.id.commentsViewTwo);
        webviewFrame = view.findViewById(R.id.webview_frame);
        progressBar = view.findViewById(R.id.progressBar);
        disqusButton = view.findViewById(R.id.bn_disqus);
        progressBar.setVisibility(View.VISIBLE);
        updateLayoutMode();
        if (seen) {
            showSeenIcons();
        }
        scrollView = view.findViewById(R.id.nestedScrollView);
        userSession = new AdManager(context);
        userSession.applyTopMargin(scrollView, 2, false);
        colorSettings.clear();
        // Theme keys 1 to 5 fill indices 0 to 4, in the order that applyColors and onResume
        // expect.
        for (int i = 1; i < 6; i++) {
            colorSettings.add(prefs.getThemeColorPref(context, i, 4));
        }
        cachedPreference = prefs.getSeparationScreen(context);
        // kind 0 leaves the layout's own colors wherever a theme color is unset. Only kind 1
        // paints the defaults.
        applyColors(0, true);
    }

    private void setCommentsLoading(boolean loading) {
        // While loading, the progress bar replaces the comment mode button, so the mode can't be
        // switched mid-load.
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            disqusButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            disqusButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the comments view for the current mode. Mode 0 writes a page that loads the plugin
     * script with the og fields and target URL from prepareComments, and loads it against a fixed
     * base URL. The other mode loads commentsUrl directly. Multiple windows are allowed, so login
     * popups reach PlayerChromeClient.onCreateWindow.
     */
    @SuppressLint("JavascriptInterface")
    private void setupCommentsWebView() {
        commentsWebView.setWebViewClient(new PlayerWebViewClient());
        commentsWebView.setWebChromeClient(new PlayerChromeClient());
        commentsWebView.getSettings().setJavaScriptEnabled(true);
        commentsWebView.getSettings().setAppCacheEnabled(true);
        commentsWebView.getSettings().setDomStorageEnabled(true);
        commentsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        commentsWebView.getSettings().setSupportMultipleWindows(true);
        commentsWebView.getSettings().setSupportZoom(false);
        commentsWebView.getSettings().setBuiltInZoomControls(false);
        //------------------------------------------------
        CookieManager.getInstance().setAcceptCookie(true);
        // From Lollipop on, mixed content is always allowed and third-party cookies are accepted
        // for this view, so the embedded plugin can use its cross-site cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commentsWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(commentsWebView, true);
        }

        if (commentMode == MODE_MAIN) {
            String mime = "text/html";
            //-----------------------------------------------------------------------
            String html = "<!doctype html>";
            html += "<meta property=\"fb:app_id\" content=\"YOUR_FACEBOOK_APP_ID\" />";
            html += "<meta property=\"og:type\" content=\"website\" />";
            html += "<meta property=\"og:url\" content=\"" + ogUrl + "\" />";
            html += "<meta property=\"og:title\" content=\"LA\" />";
            html += "<meta property=\"og:description\" content=\"DESC\" />";
            html += "<meta property=\"og:image\" content=\"" + ogImage + "\" />";
            //-----------------------------------------------------------------------
            html += "<html lang=\"es\">";
            html += " <head></head>";
            html += " <body>";
            html += " <div id=\"fb-root\"></div>";
            html += " <script>(function(d, s, id) {";
            html += " var js, fjs = d.getElementsByTagName(s)[0];";
            html += " if (d.getElementById(id)) return;";
            html += " js = d.createElement(s); js.id = id;";
            html += " js.src = \"https://connect.facebook.net/es_ES/sdk.js#xfbml=1&version=v3.1&appId=YOUR_FACEBOOK_APP_ID&autoLogAppEvents=1\";";
            html += " fjs.parentNode.insertBefore(js, fjs);";
            html += " }(document, 'script', 'facebook-jssdk'));</script>";
            html += " <div class=\"fb-comments\" data-href=\"" + commentTargetUrl + "\" data-numposts=\"5\" data-order-by=\"reverse_time\"></div>";
            html += " </body>";
            html += " </html>";
            String url = "http://www.nothing.com";
            commentsWebView.loadDataWithBaseURL(url, html, mime, "UTF-8", null);
        } else {
            commentsWebView.loadUrl(commentsUrl);
        }
        commentsWebView.setMinimumHeight(200);
    }

    /**
     * Applies the five theme colors: index 0 for the background, 4 for the icon tint, 1 for the
     * bars and tabs, 2 for the buttons and 3 for the text. For unset colors, kind 1 restores fixed
     * defaults and kind 0 leaves the layout untouched.
     */
    private void applyColors(int kind, boolean main) {
        LinearLayout general = rootView.findViewById(R.id.general_bg);
        //------------------------------------------------
        try {
            // A dark theme forces dark rendering in both comment WebViews where the WebView
            // supports it. Errors here don't stop the color updates.
            if (prefs.isThemeDark(context)) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(commentsWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    WebSettingsCompat.setForceDark(commentsWebViewTwo.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
            }
        } catch (Exception e) {

        }

        if (colorSettings.get(0) != -999999) {
            general.setBackgroundColor(colorSettings.get(0));
        } else {
            if (kind == 1 && colorSettings.get(0) == -999999) {
                general.setBackgroundColor(getResources().getColor(R.color.gray_videos));
            }
        }

        if (colorSettings.get(4) != -999999) {
            fabBelow.setColorFilter(colorSettings.get(4));
            commentBelow.setColorFilter(colorSettings.get(4));
            reportBelow.setColorFilter(colorSettings.get(4));
            helpBelow.setColorFilter(colorSettings.get(4));
            downloadBelow.setColorFilter(colorSettings.get(4));
            downloadThreeBelow.setColorFilter(colorSettings.get(4));
            seenBelow.setColorFilter(colorSettings.get(4));
            //---
            fabAbove.setColorFilter(colorSettings.get(4));
            commentAbove.setColorFilter(colorSettings.get(4));
            reportAbove.setColorFilter(colorSettings.get(4));
            helpAbove.setColorFilter(colorSettings.get(4));
            downloadAbove.setColorFilter(colorSettings.get(4));
            downloadThreeAbove.setColorFilter(colorSettings.get(4));
            seenAbove.setColorFilter(colorSettings.get(4));
        } else {
            if (kind == 1 && colorSettings.get(4) == -999999) {
                fabBelow.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                commentBelow.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                reportBelow.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                helpBelow.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                downloadBelow.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                downloadThreeBelow.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                seenBelow.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                //---
                fabAbove.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                commentAbove.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                reportAbove.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                helpAbove.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                downloadAbove.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                downloadThreeAbove.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
                seenAbove.setColorFilter(getResources().getColor(R.color.colorPeriwinkleGrayTwo));
            }
        }

        if (colorSettings.get(1) != -999999) {
            tabLayout.setBackgroundColor(colorSettings.get(1));
            barAbove.setBackgroundColor(colorSettings.get(1));
            scrollAbove.setBackgroundColor(colorSettings.get(1));
            barBelow.setBackgroundColor(colorSettings.get(1));
            scrollBelow.setBackgroundColor(colorSettings.get(1));
        } else {
            if (kind == 1 && colorSettings.get(1) == -999999) {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPurpleHeart));
                barAbove.setBackgroundColor(getResources().getColor(R.color.colorPurpleHeart));
                scrollAbove.setBackgroundColor(getResources().getColor(R.color.colorPurpleHeart));
                barBelow.setBackgroundColor(getResources().getColor(R.color.colorPurpleHeart));
                scrollBelow.setBackgroundColor(getResources().getColor(R.color.colorPurpleHeart));
            }
        }

        if (colorSettings.get(2) != -999999) {
            episodesButton.setBackgroundColor(colorSettings.get(2));
            nextButton.setBackgroundColor(colorSettings.get(2));
            prevButton.setBackgroundColor(colorSettings.get(2));
            // With a custom button color, the arrow drawables are replaced by "<" and ">" text at
            // 18sp. The default branch puts the drawables back and clears the text.
            prevButton.setText("<");
            nextButton.setText(">");
            nextButton.setTextSize(18f);
            prevButton.setTextSize(18f);
            disqusButton.setBackgroundColor(colorSettings.get(2));
        } else {
            if (kind == 1 && colorSettings.get(2) == -999999) {
                disqusButton.setBackgroundColor(getResources().getColor(R.color.primary_dark));
                episodesButton.setBackground(getResources().getDrawable(R.drawable.suedo_rectangle_center_nav));
                nextButton.setBackground(getResources().getDrawable(R.drawable.right_nav_button));
                prevButton.setBackground(getResources().getDrawable(R.drawable.left_nav_button));
                prevButton.setText("");
                nextButton.setText("");
            }
        }

        if (colorSettings.get(3) != -999999) {
            int data = colorSettings.get(3);
            episodeLabel.setTextColor(data);
            episodesButton.setTextColor(data);
            noteView.setTextColor(data);
            //---
            optionListLegend.setTextColor(data);
            optionLegend.setTextColor(data);
            //---
            prevButton.setTextColor(data);
            nextButton.setTextColor(data);
            //---
            disqusButton.setTextColor(data);
            //---
            optionSpinner.getBackground().setColorFilter(data, PorterDuff.Mode.SRC_ATOP);
            languageSpinner.getBackground().setColorFilter(data, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (kind == 1 && colorSettings.get(3) == -999999) {
                episodeLabel.setTextColor(getResources().getColor(R.color.primary_dark));
                episodesButton.setTextColor(getResources().getColor(R.color.colorDarkBlue));
                //---
                disqusButton.setTextColor(getResources().getColor(R.color.colorWhite));
                //---
                noteView.setTextColor(getResources().getColor(R.color.colorBlack));
                //---
                optionLegend.setTextColor(getResources().getColor(R.color.colorBlack));
                prevButton.setTextColor(getResources().getColor(R.color.colorDarkBlue));
                nextButton.setTextColor(getResources().getColor(R.color.colorDarkBlue));
                optionSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
                languageSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
            }
        }
        //-----------------------------------------------------------------------
        cachedBgType = prefs.getGeneralImg(context);
        // Background type 1 decodes the stored image and draws it over any color set above. The
        // type and path read here become the cached values that onResume compares against.
        if (cachedBgType == 1) {
            backgroundPath = prefs.getLastImage(context);
            if (!TextUtils.isEmpty(backgroundPath)) {
                Bitmap b = mediaHelper.decodeBitmap(backgroundPath);
                general.setBackground(new BitmapDrawable(context.getResources(), b));
            }
        }
    }

    /**
     * Passes each touch to a GestureDetector created on first use. A confirmed single tap starts
     * playback, and a double tap pauses the preview. Returning false lets the WebView handle the
     * touch too.
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {
                            playerWebView.onPause();
                            return true;
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent arg0) {
                            launchPlayer(0);
                            return false;
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
            } catch (Exception e) {
            }
            return false;
        }
    };

    /**
     * F0/F0L entries are accepted only while fewer than two links are stored. The word "embed" is
     * removed from each stored link, so "embed/x" becomes "/x". FIRE, FIRE-2 and F1S-AD are always
     * accepted. Everything else returns false.
     */
    private boolean resolveOption(ProviderOption provider) {
        boolean valid = false;
        String stream = "";
        if (provider.getOption().equals("F0") || provider.getOption().equals("F0L")) {
            ArrayList<String> data2 = prefs.parseStreamUrl(context, provider.getName());
            stream = data2.get(0);
            stream = stream.replace("embed", "");
            if (urlIndex == 0) {
                firstUrl = stream;
                urlIndex++;
                valid = true;
            } else {
                if (urlIndex == 1) {
                    secondUrl = stream;
                    urlIndex++;
                    valid = true;
                }
            }
        } else {
            if (provider.getOption().equals("FIRE") || provider.getOption().equals("FIRE-2") || provider.getOption().equals("F1S-AD")) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Turns the players array into the spinner labels, tabs, the list adapter and the download
     * choices. It then picks the preferred provider, or the first one when forced, and previews
     * it. It starts playback when a preferred provider was found or a previous player forced it.
     */
    private void buildProviders(JSONArray players) {
        boolean load = false;
        int select = 0;
        AdManager userSession = new AdManager(context);
        boolean more = userSession.hasValidLicense();
        downloadBelow.setVisibility(View.INVISIBLE);
        downloadAbove.setVisibility(View.INVISIBLE);
        // The preferred provider comes from the saved favorite first, then previousPlayer. Only
        // when both are empty, the "jump" code is set and there is no license, it falls back to
        // the stored previous player.
        String favoriteProvider = prefs.getFavoriteVideoOption(context);
        if (TextUtils.isEmpty(favoriteProvider)) {
            if (!TextUtils.isEmpty(previousPlayer)) {
                favoriteProvider = previousPlayer;
            } else {
                if (prefs.getLaCode(context).equals("jump")) {
                    if (!userSession.hasValidLicense()) {
                        if (!TextUtils.isEmpty(prefs.getPrevPlayer(context))) {
                            favoriteProvider = prefs.getPrevPlayer(context);
                        }
                    }
                }
            }
        }

        // A carried-over player always forces operation 3 and re-arms the ad, even if that
        // provider isn't found.
        if (!TextUtils.isEmpty(previousPlayer)) {
            forceOperation = true;
            adsClicks = 0;
        }

        List<ProviderOption> providersData = new ArrayList<>();
        List<ProviderOption> temp_ = new ArrayList<>();
        List<String> spinnerLabels = new ArrayList<>();

        try {
            downloadProviders = new ArrayList<>();
            tabLayout.removeAllTabs();
            if (optionSpinner != null) {
                optionSpinner.setAdapter(null);
            }
            Gson gson = new Gson();
            for (int i = 0; i < players.length(); i++) {
                if (more) {
                    // With a valid license, FRU players are skipped entirely, so they take no
                    // index in providers, the labels or the tabs.
                    if (players.getJSONObject(i).get("option").toString().equals("FRU")) continue;
                }
                ProviderOption model = gson.fromJson(String.valueOf(players.getJSONObject(i)), ProviderOption.class);
                boolean result = resolveOption(model);
                // Entries accepted by resolveOption go first in the download list. Other entries
                // join it unless they are WEB, F0 or one of the three always-accepted codes. For
                // example, [F2, F1C, F0] gives the download order [F0, F2, F1C].
                if (result) {
                    downloadProviders.add(model);
                } else if (!model.getOption().contains("WEB") && !model.getOption().contains("F0") && !model.getOption().equals("FIRE") && !model.getOption().equals("FIRE-2") && !model.getOption().equals("F1S-AD")) {
                    temp_.add(model);
                }
                providersData.add(model);
                // Some codes get a quality note in the spinner label. F1S-CLIP matches only
                // exactly, while the others match by substring.
                if (model.getOption().contains("F1C")) {
                    spinnerLabels.add(model.getOption() + " - Mejor Calidad");
                } else if (model.getOption().equals("F1S-CLIP")) {
                    spinnerLabels.add(model.getOption() + " - 360 a 1080p");
                } else if (model.getOption().contains("F3")) {
                    spinnerLabels.add(model.getOption() + " - 144 a 720p");
                } else if (model.getOption().contains("FHD")) {
                    spinnerLabels.add(model.getOption() + " - 480 a 1080p");
                } else {
                    spinnerLabels.add(model.getOption());
                }
                // A tab is added for every provider, in the same order as the spinner labels, so
                // tab positions also index providers.
                tabLayout.addTab(tabLayout.newTab().setText(players.getJSONObject(i).get("option").toString()));
                if (!load) {
                    if (!TextUtils.isEmpty(favoriteProvider)) {
                        // Only the first provider whose code equals the preferred one is selected,
                        // and its index becomes select.
                        if (model.getOption().equals(favoriteProvider)) {
                            load = true;
                            select = providersData.size() - 1;
                        }
                    }
                }
            }
            //------------------------------------------------------------
            providers = providersData;
            // The extra download choices are appended after the ones resolveOption accepted.
            downloadProviders.addAll(temp_);
            //------------------------------------------------------------
            if (downloadProviders.size() > 0) {
                downloadBelow.setVisibility(View.VISIBLE);
                downloadAbove.setVisibility(View.VISIBLE);
            }
            optionAdapter = new GenreSpinnerAdapter(context, spinnerLabels, 4);
            optionSpinner.setAdapter(optionAdapter);
            optionAdapter.loadColors(4);
            optionSpinner.setOnItemSelectedListener(this);


        } catch (Exception e) {
        }

        // The list adapter is built even if the loop above threw, using whatever providers holds
        // at that point.
        providerAdapter = new ProviderListAdapter(this, context, providers);
        providerList.setLayoutManager(new LinearLayoutManager(context));
        providerList.setVisibility(View.VISIBLE);
        providerList.setAdapter(providerAdapter);
        setLoadingState(0);
        // Old tab listeners are cleared first, so a rebuild after a refresh doesn't load the
        // preview twice for each tab.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (providers != null && providers.size() > 0) {
                    selectedOption = providers.get(position).getOption();
                    loadPreview(providers.get(position).getName());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // TabLayout selects the first tab it adds, so a later select() of tab 0 arrives
                // here rather than in onTabSelected. Handling position 0 lets the first build load
                // its preview.
                int position = tab.getPosition();
                if (providers != null && providers.size() > 0) {
                    if (position == 0) {
                        selectedOption = providers.get(position).getOption();
                        loadPreview(providers.get(position).getName());
                    }
                }
            }
        });
        try {
            // When forced without a match, the first provider is used.
            if (!load) {
                if (forceOperation) {
                    select = 0;
                }
            }

            // In spinner mode the preview is loaded directly, because the spinner's own callback
            // arrives later, after launchPlayer below has already read the fields.
            if (layoutMode == 0) {
                optionSpinner.setSelection(select);
                if (providers != null && providers.size() > 0) {
                    selectedOption = providers.get(select).getOption();
                    loadPreview(providers.get(select).getName());
                }
            } else {
                // Tabs drive the preview in every other mode, even when the tabs are hidden. With
                // no tabs, getTabAt returns null and the catch block skips the auto launch.
                TabLayout.Tab tab = tabLayout.getTabAt(select);
                tab.select();
            }
            // Playback starts without a tap when a preferred provider matched or a previous player
            // forced it.
            if (load || forceOperation) {
                launchPlayer(0);
            }

        } catch (Exception e) {
        }
    }
}
