/*
 * Hosts a full-screen WebView that loads an episode's host page, watches the resources and pages
 * it loads to find a direct video link, and then offers that link to player, cast or download
 * choices. The page URL, player code and operation come from the intent or from saved state.
 * onCreate builds the helpers, finds the views, sets up fullscreen handling and calls setupWebView
 * last, which loads the page. VideoWebViewClient callbacks and the HtmlViewer JavaScript bridge
 * pass URLs and page HTML to VideoPlaybackHelper. A found link goes through onVideoLinkFound,
 * which updates the shared fields videoLink and videoReady and the button visibility, while the
 * lifecycle methods pause, resume or tear down the WebView.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.video.FullscreenChromeClient;
import aplicaciones.paleta.legionanime.video.VideoEnabledWebView;
import aplicaciones.paleta.legionanime.video.VideoPlaybackHelper;

import app.api.ApiRequestTask;
import app.dialog.DialogHelper;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The OnClickListener side handles the option bar buttons, and the ApiRequestTask.Callback2 side
 * receives the removed-episode report started in startRequest. All four Callback2 methods are
 * empty, so the report's response is not acted on here.
 */
public class ProVideoActivity extends AppCompatActivity implements View.OnClickListener, ApiRequestTask.Callback2 {

    //==============================================================================================
    class HtmlInterface {
        /**
         * The context argument is not kept. The bridge reaches activity state through the
         * enclosing instance, and findViews registers it under the name HtmlViewer, which is the
         * name the script built in dumpHtml calls.
         */
        HtmlInterface(Context c) {

        }

        /**
         * The annotation is what exposes this method to page scripts. It receives the whole
         * document markup that dumpHtml injects through a javascript: URL.
         */
        @JavascriptInterface
        public void showHTML(String html) {
            try {
                // showHTML runs on the WebView's JavaScript bridge thread, not the UI thread. A
                // non-negative code from detectErrorType starts a request; negative codes are ignored.
                int code = videoActions.detectErrorType(html, player);
                if (code >= 0) {
                    startRequest(code);
                }
            } catch (Exception ignored) {
            }
        }

    }

    //==============================================================================================
    private class VideoWebViewClient extends WebViewClient {
        /**
         * Counts only two HTTP failure patterns seen in onReceivedHttpError. Once the count passes
         * 6, canRetry turns false and the retry logic stops for good.
         */
        private int errorCount = 0;
        boolean canRetry = true;
        /**
         * Starts at -1. It becomes 1 after a 403 for F1C or F1A and drops to 0 when a recaptcha
         * request passes through shouldInterceptRequest while captchaPending is true.
         * onPageFinished shows the unavailable warning only while it is 1.
         */
        int captchaState = -1;
        boolean captchaPending = false;
        /**
         * Set to 1 when a chk_captcha resource loads. The next onPageFinished consumes it and
         * reloads videoUrl instead of running the captcha check.
         */
        int reloadPending = 0;

        /**
         * onLoad 0 means a page finished and the HTML is always dumped. onLoad 1 means a single
         * resource, and it dumps only for players containing F0 and URLs without json, storage or
         * user. For example, player F0X loading a URL ending in api.json is skipped.
         */
        public void dumpHtml(String url, int onLoad) {
            try {
                if (onLoad == 0 || (onLoad == 1 && player.contains("F0") && !url.contains("json") && !url.contains("storage") && !url.contains("user"))) {
                    // The script wraps the html element's innerHTML in html tags and hands the
                    // string to the bridge, which lands in showHTML on a background thread.
                    webView.loadUrl("javascript:window.HtmlViewer.showHTML" + "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            try {
                dumpHtml(url, 1);
            } catch (Exception ignored) {
            }
            // Only marks the reload here. Doing it at page finish avoids loading videoUrl while
            // the captcha page is still loading.
            if (url.contains("chk_captcha") && (player.equals("F1C") || player.equals("F1A"))) {
                reloadPending = 1;
            }
            // Until a link is accepted, every resource is classified by resolveUrlType. After
            // that, only a few player-specific checks run, so later resources do not replace the
            // link.
            if (!videoReady) {

                // resolveUrlType returns the kind of match: 1 takes the URL as the link, 2 also
                // plays it, 3 resolves it first, 4 switches to download-listener mode. Other
                // values do nothing.
                int request = videoActions.resolveUrlType(url, player, videoUrl, view, blackLayout, operation);

                if (request == 2) {
                    onVideoLinkFound(url);
                    // settingsOpened is set by the settings button and by the FHD branch below.
                    // Once set, the current page is kept and only its existing video element is
                    // started, and only for player codes containing 2.
                    if (!settingsOpened) {
                        loadVideoHtml(url);
                    } else {
                        if (player.contains("2")) {
                            webView.getSettings().setJavaScriptEnabled(true);
                            if (!avoidDoubleSound) {
                                // Playback is injected for players without 4. Players with 4 also
                                // get it once loadVideoHtml has set stoppedByStream, which keeps
                                // the hidden stream page from playing sound alongside the video.
                                if ((stoppedByStream && player.contains("4")) || !player.contains("4")) {
                                    webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
                                }
                            }
                        }
                    }
                    if (player.equals("RANDOM") && url.contains(".moe/video")) {
                        String[] cut = url.split("video");
                        if (cut.length > 1) {
                            // animeName is static, so this title outlives the instance and also
                            // reaches the download dialog and the saved state.
                            ProVideoActivity.animeName = cut[1];
                            ProVideoActivity.animeName = ProVideoActivity.animeName.replace(".mp4", "");
                            ProVideoActivity.animeName = ProVideoActivity.animeName.replace(".webm", "");
                            ProVideoActivity.animeName = ProVideoActivity.animeName.replace("/", "");
                            Toast.makeText(context, ProVideoActivity.animeName, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (request == 1) {
                    onVideoLinkFound(url);
                } else if (request == 3) {
                    // The match type 3 is passed on so the helper knows how to turn this resource
                    // URL into the playable link.
                    String getUrl = videoActions.decodeDirectUrl(url, request);
                    onVideoLinkFound(getUrl);
                } else if (request == 4) {
                    // downloadMode 4 makes the download listener set in setupWebView treat a
                    // download as the found video link rather than opening the download dialog.
                    // Loading the URL gives the WebView the chance to raise that download.
                    downloadMode = 4;
                    videoReady = true;
                    videoLink = url;
                    view.loadUrl(url);
                    blackLayout.setVisibility(LinearLayout.INVISIBLE);
                }

            } else {
                // For RANDOM players each new matching resource replaces videoLink, so the reload
                // button can switch to another clip.
                if (player.equals("RANDOM")) {
                    int request = videoActions.resolveUrlType(url, player, videoUrl, view, blackLayout, operation);
                    if (request == 1) {
                        onVideoLinkFound(url);
                    }
                } else if (player.contains("4") && url.contains("pk_video")) {
                    webView.setVisibility(VideoEnabledWebView.VISIBLE);
                    streamReady = true;
                    webView.onResume();
                    webView.resumeTimers();


                } else if (player.contains("FHD") && ((url.contains("https://v") && url.contains(".logger.pw")) || url.contains("leasewebcdn") || (url.contains("www") && (url.contains(".o0-2.com") || url.contains(".o0-3.com") || url.contains(".o0-")) && url.contains("token")))) {
                    if ((url.contains("https://v") && url.contains(".logger.pw"))) {
                        videoReady = false;
                    } else {
                        videoLink = url;
                        videoReady = true;
                    }
                    controlsVisible = true;
                    settingsOpened = true;

                }

            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Reaching this error page is treated as a removed file and reported through
            // startRequest with request 1.
            if (url.contains("http://www.mediafire.com/error.php") || url.contains("mediafire.com/error.php?errno=")) {
                startRequest(1);
            }
            try {
                dumpHtml(url, 0);
            } catch (Exception ignored) {
            }

            // A pending captcha reload takes priority over the captcha warning in the same
            // page-finished event.
            if (reloadPending == 1) {
                reloadPending = 0;
                webView.loadUrl(videoUrl);
            } else {
                // F1C is checked on every page and F1A only after a 403. If no recaptcha request
                // reset captchaState to 0 and the warning has not been shown, it shows the warning
                // and error HTML. Setting captchaRetries to 0 keeps this from happening twice.
                if (player.equals("F1C") || (player.equals("F1A") && captchaPending)) {
                    captchaPending = false;
                    if (captchaState == 1) {
                        if (captchaRetries == 1) {
                            playbackTracker.showUnavailableWarning();
                            webView.setBackgroundColor(Color.BLACK);
                            webView.loadData(videoActions.buildErrorHtml(), "text/html", null);
                            captchaRetries = 0;
                        }
                    }
                }
            }

            // Runs at most once per instance because streamReloaded stays true, and
            // releaseWebView(1) also sets it to block this step during teardown. A STREAM page
            // that falls back to about:blank gets videoLink loaded between a pause and a resume
            // and is then told to play.
            if (!streamReloaded && player.contains("STREAM") && url.contains("about") && url.contains("blank")) {
                try {
                    streamReloaded = true;
                    webView.onPause();
                    webView.pauseTimers();
                    webView.loadUrl(videoLink);
                    webView.resumeTimers();
                    webView.onResume();
                    webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
                } catch (Exception ignored) {
                }
            } else {
                // onPageLoaded returns the new controlsVisible value, so this field is only
                // changed through the helper here.
                controlsVisible = videoActions.onPageLoaded(player, videoUrl, videoReady, false, 1, view, url, blackLayout, controlsVisible, autoPlay);
                if (!avoidDoubleSound) {
                    // Automatic play is skipped when the avoid-double-sound preference is on or
                    // for F0 players.
                    if (!player.contains("F0")) {
                        webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
                    }
                }
            }
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, android.webkit.WebResourceResponse errorResponse) {
            // WebResourceRequest.getUrl needs API 21, so older devices skip straight to the super
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    String url = String.valueOf(request.getUrl());
                    boolean fvsIO = false;
                    // Trace for the redirector 502, with canRetry still true: count 1 clicks play
                    // if a link is ready, count 2 reloads videoUrl, count 3 clicks again, and so
                    // on until count 7 clicks play once and disables retries. For favicon 404s,
                    // odd counts do nothing.
                    if (errorResponse.getStatusCode() == 502 && url.contains("fvs.io/redirector")) {
                        errorCount++;
                    } else if (errorResponse.getStatusCode() == 404 && url.contains("fvs.io/favicon.ico")) {
                        errorCount++;
                        fvsIO = true;
                    }
                    if (canRetry) {
                        if (errorCount > 6) {
                            if (playButton != null) {
                                playButton.performClick();
                            }
                            canRetry = false;
                        } else if (errorCount > 0 && (errorCount % 2) == 0) {
                            webView.loadUrl(videoUrl);
                        } else if (errorCount > 0 && videoReady && !fvsIO && playButton != null) {
                            playButton.performClick();
                        }
                    }
                    // A 403 for F1C or F1A marks a captcha as pending, which onPageFinished and
                    // shouldInterceptRequest check next.
                    if (errorResponse.getStatusCode() == 403 && (player.equals("F1C") || player.equals("F1A"))) {
                        captchaPending = true;
                        captchaState = 1;
                    } else if (errorResponse.getStatusCode() == 404 && !url.contains(".ico") && url.contains("google")) {
                        if (captchaRetries == 1) {
                            playbackTracker.showUnavailableWarning();
                            captchaRetries = 0;
                        }
                    }


                } catch (Exception ignored) {

                }
            }
            // Called on every API level after the custom handling. Exceptions inside the block are
            // ignored so the super call still runs.
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // This String overload runs off the UI thread. Seeing a recaptcha request while a
            // captcha is pending sets captchaState to 0, which stops onPageFinished from showing
            // the unavailable warning.
            if (url.contains("google") && url.contains("recaptcha") && (player.equals("F1C") || player.equals("F1A"))) {
                if (captchaPending) {
                    captchaState = 0;
                }
            }
            // A matching URL gets an empty text/plain body, so the page receives nothing for it.
            // Every other URL falls through to the default network load.
            if (videoActions.shouldSkipUrl(url, player)) {
                return new android.webkit.WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // The method always returns true, so the WebView never follows a link by itself and
            // each branch decides what to load. Captcha check URLs are loaded in place.
            if (url.contains("chk_captcha") && (player.equals("F1C") || player.equals("F1A"))) {
                webView.loadUrl(url);
            } else if (url.contains("repair") && player.equals("F1S")) {
                videoReady = false;
                player = "FIRE-3";
                webSettings = webView.getSettings();
                userAgent = videoActions.applyUserAgent(webSettings, player, false);
                videoActions.configureWebView(0, webSettings, blackLayout, player, videoUrl, cacheEnabled);
                videoUrl = url;
                webView.loadUrl(videoUrl);
                blackLayout.setVisibility(LinearLayout.INVISIBLE);
            } else if (player.contains("FIRE") && (url.contains("http://www.mediafire.com/error.php") || url.contains("mediafire.com/error.php?errno="))) {
                startRequest(1);
            } else if ((player.contains("4") && !videoReady) || !player.contains("4")) {

                ArrayList<Object> result = videoActions.loadCandidateUrl(1, view, blackLayout, videoType, videoUrl, player, url, pendingUrl, videoReady, operation);
                videoReady = (Boolean) result.get(0);
                pendingUrl = (String) result.get(1);
            }
            return true;
        }
    }

    //==============================================================================================
    private VideoEnabledWebView webView;
    /**
     * These three are static, so they are shared between instances and survive the activity.
     * onCreate overwrites animeName and episodeName from the intent or the saved state.
     */
    private static String videoLink = "";
    private static String animeName = "";
    private static String episodeName = "";
    private String userAgent;
    private FullscreenChromeClient fullscreenClient;
    //==============================================================================================
    //Adicionales
    private Context context;
    private Activity hostActivity;
    private Button skipAdsButton;
    private VideoPlaybackHelper videoActions;
    private AppPreferences preferences;
    private ImageView playButton;
    private ApiRequestTask asyncTask;
    //==============================================================================================
    private AppUtils displayManager;
    private DialogHelper playbackTracker;
    private ApiRequestTask episodeTask;
    //==============================================================================================
    private ImageView downloadButton;
    private ImageView rotationButton;
    private ImageView reloadButton;
    private ImageView helpButton;
    private ImageView closeButton;
    private ImageView optionsButton;
    private ImageView tvButton;
    private ImageView quitButton;
    private ImageView settingsButton;
    private ImageView browserButton;
    //==============================================================================================
    private LinearLayout optionsLayout;
    private LinearLayout blackLayout;
    private WebSettings webSettings;
    //==============================================================================================
    private String videoType, videoUrl, player = "", pendingUrl = "", nextEpisodeId, animeId, episodeId;
    /**
     * videoReady gates link detection in onLoadResource. autoPlay, cacheEnabled and
     * avoidDoubleSound come from preferences, and streamReloaded limits the about:blank reload to
     * once.
     */
    private boolean videoReady = false, autoPlay = true, controlsVisible = true, settingsOpened = false, streamReady = false, firstResume = true, stoppedByStream = false, cacheEnabled = false, closing = false, avoidDoubleSound = false, streamReloaded = false;
    /**
     * captchaRetries 1 means the unavailable warning has not been shown yet. rotationMode is
     * passed back into toggleOrientation each time. operation 1 turns off autoPlay and opens the
     * download dialog, and operation 3 finishes the activity after the player choice.
     */
    private int rotationMode = 0, operation = 0, captchaRetries = 1;
    //==============================================================================================
    int downloadMode = 0;
    /**
     * Counts startRequest calls, and only the first one acts.
     */
    int startCount = 0;
    /**
     * Created lazily on the first touch inside the listener and reused afterwards.
     */
    private GestureDetector gestureDetector = null;

    //==============================================================================================
    private void removeAsyncProccess() {
        // Cancels with interruption if a task is present. Any failure is ignored so onDestroy can
        // continue.
        try {
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
        } catch (Exception ignored) {

        }
    }

    //==============================================================================================
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")

        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(ProVideoActivity.this, new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {

                            // Double tap shows the options bar for 3 seconds, only on RANDOM
                            // players or devices where hasNoHardwareButtons is true, and only if
                            // the player is fullscreen.
                            if ((player.equals("RANDOM") || displayManager.hasNoHardwareButtons())) {
                                if (displayManager.canToggleSystemUi(ProVideoActivity.this)) {
                                    displayManager.setSystemUiMode(ProVideoActivity.this, 0);
                                    optionsLayout.setVisibility(LinearLayout.VISIBLE);
                                    // A Handler built without a looper binds to the calling
                                    // thread's looper, here the UI thread. After 3000 ms it
                                    // restores system UI mode 1 and hides the bar again.
                                    new Handler().postDelayed(() -> {
                                        displayManager.setSystemUiMode(ProVideoActivity.this, 1);
                                        optionsLayout.setVisibility(LinearLayout.INVISIBLE);
                                    }, 3000);
                                }
                            }
                            return true;
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            return false;
                        }
                    });
                }
                gestureDetector.onTouchEvent(motionEvent);
            } catch (Exception ignored) {
            }
            return false;
        }
    };

    //==============================================================================================
    @Override
    public void onBackPressed() {
        // Pausing first stops playback before the activity goes, and the orientation lock set by
        // this screen is released.
        webView.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_ads:
                videoActions.openUrlExternally(videoLink, videoUrl, webView, webSettings, 1);
                break;
            case R.id.iv_options:
                videoActions.openWithMxPlayer(videoUrl);
                break;
            case R.id.iv_tv:
                displayManager.openInWebVideoCast(0, videoLink);
                break;
            case R.id.iv_rotation:
                toggleRotation();
                break;
            case R.id.iv_help:
                videoActions.openHelp(this);
                break;
            case R.id.iv_close:
                optionsLayout.setVisibility(LinearLayout.INVISIBLE);
                break;
            case R.id.iv_quit:
                videoActions.confirmExit(this);
                break;
            case R.id.iv_browser:
                // For F3 players every occurrence of embed is removed from the URL before it opens
                // in the browser.
                if (player.contains("F3")) {
                    videoActions.openInBrowser(videoUrl.replace("embed", ""));
                } else {
                    videoActions.openInBrowser(videoUrl);
                }
                break;
            case R.id.iv_reload:
                // Clearing videoReady lets the next detected link be accepted again. RANDOM
                // players reload the same page so a different clip is picked, as the toast
                // announces, and other players reload through the helper with mode 1.
                controlsVisible = false;
                videoReady = false;
                if (player.equals("RANDOM")) {
                    userAgent = videoActions.applyUserAgent(webSettings, player, false);
                    if (videoActions.configureWebView(1, webSettings, blackLayout, player, videoUrl, cacheEnabled) == 1) {
                        videoActions.hideLayoutDelayed(blackLayout, this);
                    }
                    webView.loadUrl(videoUrl);
                    Toast.makeText(context, "Cambiando opening/ending", Toast.LENGTH_LONG).show();
                } else {
                    videoActions.loadVideo(webView, 1, videoLink, videoUrl, player, blackLayout, webSettings, this);
                }
                break;
            case R.id.iv_settings:
                // Clearing videoLink makes the play button show its toast until a new link
                // arrives. settingsOpened makes later matches only start the video element instead
                // of replacing the page.
                videoLink = "";
                videoReady = false;
                controlsVisible = true;
                settingsOpened = true;
                videoActions.showQualityDialog(1, videoUrl, webView,player);
                break;
            case R.id.iv_dwn:
                videoActions.showDownloadDialog(videoLink, userAgent, animeName, episodeName, hostActivity, videoUrl);
                break;
        }
    }

    //==============================================================================================
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    @SuppressLint({"JavascriptInterface", "ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView for it to take effect, which is why
        // the preferences are created this early.
        preferences = new AppPreferences();
        try {
            if (preferences.isThemeDark(this)) {
                setTheme(R.style.AppTheme_NoActionBarMyThemeBlackSanguine);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBlack));
                }
            }
        } catch (Exception ignored) {
        }
        // The fullscreen flag is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pro_video);
        // Saved state takes priority over the intent, and its keys match those written in
        // onSaveInstanceState. A missing intent operation defaults to 0.
        if (savedInstanceState != null) {
            videoUrl = savedInstanceState.getString("video_url");
            videoType = savedInstanceState.getString("type_video");
            animeName = savedInstanceState.getString("anime");
            animeId = savedInstanceState.getString("anime_id");
            nextEpisodeId = savedInstanceState.getString("next_episode_id");
            episodeName = savedInstanceState.getString("episode");
            episodeId = savedInstanceState.getString("episode_id");
            player = savedInstanceState.getString("player");
            operation = savedInstanceState.getInt("operation");
        } else {
            Intent intent = getIntent();
            videoUrl = intent.getStringExtra("video_url");
            videoType = intent.getStringExtra("type_video");
            animeName = intent.getStringExtra("anime");
            animeId = intent.getStringExtra("anime_id");
            nextEpisodeId = intent.getStringExtra("next_episode_id");
            episodeName = intent.getStringExtra("episode");
            episodeId = intent.getStringExtra("episode_id");
            player = intent.getStringExtra("player");
            operation = intent.getIntExtra("operation", 0);
        }
        context = this;
        hostActivity = this;
        // The helpers and preference values must exist before findViews, which reads videoActions,
        // autoPlay and cacheEnabled.
        videoActions = new VideoPlaybackHelper(this);
        displayManager = new AppUtils(context);
        preferences = new AppPreferences();
        displayManager.applyOrientation(0, this);
        // Operation 1 overrides this value to false just below, so download mode never shows the
        // autoplay controls.
        autoPlay = preferences.isPurpleIcons(context);
        cacheEnabled = preferences.isHardwareAcceleration(context);
        avoidDoubleSound = preferences.isAvoidDoubleSound(context);
        playbackTracker = new DialogHelper(context);
        // Each of operations 0, 1 and 2 shows its own notice, and operation 3 shows none.
        if (operation == 0) {
            playbackTracker.showProviderNotice(player);
        } else if (operation == 1) {
            playbackTracker.showDownloadInstructions();
            autoPlay = false;
        } else if (operation == 2) {
            playbackTracker.showOpeningInstructions();
        }
        // The order matters. findViews needs the helpers, initFullscreen creates the chrome client
        // that setupWebView installs, and setupWebView loads the page last.
        findViews();
        bindClickListeners();
        initFullscreen();
        setupWebView();

    }

    @Override
    public void onDestroy() {
        // Pages for FHD players and players containing 3 get their cache, history and cookies
        // cleared before the full release.
        if (player.contains("FHD") || player.contains("3")) {
            clearWebData();
        }
        releaseWebView(1);
        removeAsyncProccess();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only pauses here, and the full teardown happens in onDestroy.
        releaseWebView(0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The helpers are rebuilt on every resume and the orientation is applied again before the
        // WebView resumes.
        context = this;
        displayManager = new AppUtils(context);
        preferences = new AppPreferences();
        displayManager.applyOrientation(0, this);
        resumeWebView();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("video_url", videoUrl);
        outState.putString("type_video", videoType);
        outState.putString("player", player);
        outState.putString("anime", animeName);
        outState.putString("episode", episodeName);
        outState.putString("anime_id", animeId);
        outState.putString("episode_id", episodeId);
        outState.putString("next_episode_id", nextEpisodeId);
        outState.putInt("operation", operation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses again after stopping, which has no further effect if onPause already paused it.
        releaseWebView(0);
    }
    //==============================================================================================
    //Agrega los listener a cada botón.
    private void bindClickListeners() {
        skipAdsButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        browserButton.setOnClickListener(this);
        rotationButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        tvButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
    }


    /**
     * Used only when cacheEnabled is false. It picks a hardware layer on API 19 and above and a
     * software layer below that, and turns off caching. It is separate from the helper's
     * configureWebView.
     */
    private void configureWebView() {
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(VideoEnabledWebView.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(VideoEnabledWebView.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    //==============================================================================================
    private void findViews() {
        skipAdsButton = findViewById(R.id.skip_ads);
        reloadButton = findViewById(R.id.iv_reload);
        downloadButton = findViewById(R.id.iv_dwn);
        settingsButton = findViewById(R.id.iv_settings);
        browserButton = findViewById(R.id.iv_browser);
        rotationButton = findViewById(R.id.iv_rotation);
        helpButton = findViewById(R.id.iv_help);
        closeButton = findViewById(R.id.iv_close);
        optionsButton = findViewById(R.id.iv_options);
        tvButton = findViewById(R.id.iv_tv);
        quitButton = findViewById(R.id.iv_quit);
        optionsLayout = findViewById(R.id.ll_options);
        blackLayout = findViewById(R.id.ll_black);
        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.BLACK);
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                // The bridge is registered before setupWebView loads any page, so the first
                // injected showHTML call can find it.
                webView.addJavascriptInterface(new HtmlInterface(this), "HtmlViewer");
            }
        } catch (Exception ignored) {
        }
        // When autoPlay is off, the play button is never set up and playButton stays null, which
        // is why onReceivedHttpError checks it before clicking.
        if (autoPlay) {
            videoActions.initCastSession(this, animeName, episodeName);
            videoActions.updateIconVisibility(player, settingsButton, browserButton, reloadButton, 1, downloadButton, tvButton, this);
            initPlayButton();
            initAds();

        } else {
            optionsLayout.setVisibility(LinearLayout.INVISIBLE);
        }
        if (!cacheEnabled) {
            configureWebView();
        }
    }

    /**
     * Players with 4 resume only on the first call or after the stream resource has appeared.
     * Until then the hidden WebView stays paused across lifecycle changes.
     */
    private void resumeWebView() {
        try {
            if (player.contains("4")) {
                if (streamReady || firstResume) {
                    firstResume = false;
                    webView.resumeTimers();
                    webView.onResume();
                }
            } else {
                webView.resumeTimers();
                webView.onResume();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * toggleOrientation returns the next mode, which is kept for the following press.
     */
    private void toggleRotation() {
        rotationMode = displayManager.toggleOrientation(rotationMode, this);
    }

    //==============================================================================================
    //Inicia el Chromium.
    private void initFullscreen() {
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);

        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // onProgressChanged is overridden with an empty body, so progress updates are dropped.
        fullscreenClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        // Keeps the screen on and hides the status bar while the video is in fullscreen
        fullscreenClient.setFullscreenListener(isFullscreen -> {
            if (isFullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        });
    }

    //==============================================================================================
    private void initAds() {
        videoActions.loadAds(this);
    }

    //==============================================================================================
    private void initPlayButton() {
        playButton = findViewById(R.id.iv_play);
        // The menu needs a found link, and an empty videoLink shows an error toast instead.
        playButton.setOnClickListener(view -> {

            if (!TextUtils.isEmpty(videoLink)) {
                videoActions.showPlayerMenu(videoLink, player, userAgent, animeId, nextEpisodeId, this, optionsLayout, videoUrl);
            } else {
                Toast.makeText(context, "Upps no fue posible obtener enlace de vídeo.", Toast.LENGTH_LONG).show();
            }
        });
        videoActions.connectCast();
    }

    //==============================================================================================
    @SuppressLint("ClickableViewAccessibility")
    private void setupWebView() {
        // fullscreenClient must already exist, so initFullscreen has to run before this method.
        webView.setWebChromeClient(fullscreenClient);
        webView.setWebViewClient(new VideoWebViewClient());
        webSettings = webView.getSettings();
        userAgent = videoActions.applyUserAgent(webSettings, player, false);
        // A return value of 1 from the helper means the black overlay should be hidden after a
        // delay.
        if (videoActions.configureWebView(1, webSettings, blackLayout, player, videoUrl, cacheEnabled) == 1) {
            videoActions.hideLayoutDelayed(blackLayout, ProVideoActivity.this);
        }
        // Players with 4 stay hidden until onLoadResource sees a pk_video resource.
        if (player.contains("4")) {
            webView.setVisibility(VideoEnabledWebView.GONE);
        }
        webView.loadUrl(videoUrl);
        videoReady = false;
        if (autoPlay || operation >= 1) {
            try {
                webView.setOnTouchListener(touchListener);
            } catch (Exception ignored) {
            }
        }
        displayManager.enterImmersiveMode(this);
        // The lambda's userAgent parameter shadows the field, and the field is updated from it.
        // Outside downloadMode 4 every download opens the dialog, and in mode 4 the download URL
        // becomes the video link.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            this.userAgent = userAgent;
            if (downloadMode != 4) {
                videoActions.showDownloadDialog(url, userAgent, animeName, episodeName, hostActivity, videoUrl);
            } else {
                onVideoLinkFound(url);
                if (!settingsOpened) {
                    loadVideoHtml(url);
                }
            }
        });
    }

    //==============================================================================================
    public void onVideoLinkFound(String url) {
        // Called from resource matching, from direct-link decoding and from the download listener.
        // It sets videoReady so detection stops, then picks a follow-up from the operation: 3
        // shows the player choice and finishes, autoplay shows it unless the player is F3 or F0,
        // and 1 opens the download dialog.
        videoLink = url;
        if (autoPlay) {
            optionsLayout.setVisibility(LinearLayout.VISIBLE);
            playButton.setVisibility(LinearLayout.VISIBLE);
            videoActions.setMediaUrl(videoLink);
            downloadButton.setVisibility(LinearLayout.VISIBLE);
            optionsButton.setVisibility(LinearLayout.VISIBLE);
            tvButton.setVisibility(LinearLayout.VISIBLE);
            blackLayout.setVisibility(LinearLayout.INVISIBLE);
        }
        if (operation == 1) {
            // Download mode shows only the download button and hides the playback controls.
            optionsLayout.setVisibility(LinearLayout.VISIBLE);
            downloadButton.setVisibility(LinearLayout.VISIBLE);
            reloadButton.setVisibility(LinearLayout.INVISIBLE);
            rotationButton.setVisibility(LinearLayout.INVISIBLE);
            closeButton.setVisibility(LinearLayout.INVISIBLE);
            quitButton.setVisibility(LinearLayout.INVISIBLE);
            helpButton.setVisibility(LinearLayout.INVISIBLE);

        }
        videoReady = true;
        if (!closing && operation == 3) {
            videoActions.showPlayerChoice(videoLink, player, userAgent, animeName, episodeName, this, optionsLayout, animeId, nextEpisodeId, operation, videoUrl);
            finish();
        } else if (!closing && operation != 1 && autoPlay && !player.contains("F3") && !player.contains("F0")) {
            videoActions.showPlayerChoice(videoLink, player, userAgent, animeName, episodeName, this, optionsLayout, animeId, nextEpisodeId, 0, videoUrl);
        } else if (!closing && operation == 1) {
            videoActions.showDownloadDialog(videoLink, userAgent, animeName, episodeName, hostActivity, videoUrl);
        }
    }

    /**
     * Players with 4 first hide, blank and pause the stream page and set stoppedByStream. The
     * helper-built HTML is then loaded and told to play, and that play step is never skipped
     * because stoppedByStream is already true for those players.
     */
    public void loadVideoHtml(String url) {
        if (player != null) {
            if (player.contains("4")) {
                stoppedByStream = true;
                webView.setVisibility(VideoEnabledWebView.GONE);
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.pauseTimers();
            }
        }
        String html = videoActions.buildVideoHtml(url, webSettings);
        webView.setBackgroundColor(Color.BLACK);
        webView.loadData(html, "text/html", null);
        if ((stoppedByStream && player.contains("4")) || !player.contains("4")) {
            webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
        }
    }

    //==============================================================================================
    public void clearWebData() {
        // Skipped when the isCloud preference is true. API 22 and above use removeAllCookies and
        // flush, and older devices go through CookieSyncManager.
        if (!preferences.isCloud(context)) {
            webView.clearCache(true);
            webView.clearHistory();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        }

    }

    //==============================================================================================
    private void startRequest(int request) {
        // startCount grows on every call, so only the first request ever shows the dialog. Request
        // 1 also sends the anime id, episode id, player and page URL to an ApiRequestTask.
        try {
            startCount++;
            if (startCount == 1) {
                videoActions.showRemovedDialog(request);
                if (request == 1) {
                    ArrayList<String> params = new ArrayList<>(Arrays.asList(animeId, episodeId, player, videoUrl));
                    episodeTask = new ApiRequestTask(this, this, 15, 24, 1, params);
                    episodeTask.execute();
                }
            }

        } catch (Exception ignored) {
        }
    }

    //==============================================================================================

    private void releaseWebView(int releaseAll) {
        // releaseAll 0 only pauses. For 1 it loads a blank page and calls resumeWebView, because
        // WebView's timer pause applies across the process. STREAM players then drop the reference
        // and FIRE players destroy the WebView.
        try {
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
                if (releaseAll == 1) {
                    webView.loadUrl("about:blank");
                    resumeWebView();
                    // Set here so the blank page just loaded does not start the one-time STREAM
                    // reload in onPageFinished.
                    streamReloaded = true;
                    if (player.contains("STREAM")) {
                        webView.loadUrl("about:blank");
                        webView = null;
                    } else if (player.contains("FIRE")) {
                        webView.destroy();
                        webView = null;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty, so the start of the removed-episode report has no visible effect here.
     */
    @Override
    public void asyncRequestStarted(int moduleType, int requestType) {

    }

    /**
     * Empty, so the report's JSON response is ignored.
     */
    @Override
    public void asyncRequestCompleted(JSONObject response, int moduleType, int requestType) {

    }

    /**
     * Empty, so retries of the report are not shown.
     */
    @Override
    public void asyncRequestTryAgain(int moduleType, int requestType, int tryCount) {

    }

    /**
     * Empty, so a failed report is silently dropped.
     */
    @Override
    public void asyncRequestWithError(String inputStream, int moduleType, int requestType) {

    }
}
