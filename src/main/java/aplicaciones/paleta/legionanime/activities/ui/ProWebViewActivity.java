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
import aplicaciones.paleta.legionanime.video.VideoPlaybackHelper;

import app.api.ApiRequestTask;
import app.dialog.DialogHelper;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ProWebViewActivity extends AppCompatActivity implements View.OnClickListener, ApiRequestTask.Callback2 {

    private String animeId, videoUrl, videoType, episodeId, nextEpisodeId;
    private static String animeName = "";
    private static String episodeName = "";
    private DialogHelper sourceLoader;
    private WebSettings webSettings;
    private boolean resolved = false;
    private int orientation = 0;
    private Context context;
    private Activity activity;
    private String playerType = "";
    private static String currentUrl = "";
    private String userAgent, quality = "0p";
    private boolean paused = false, blocked = false, prefEnabled = true, reloadPending = true;
    private int operation = 0;
    private boolean forceResolve = false, timersPaused = true, pageBlank = false, skipAdsEnabled = false, dispatched = false, nativePlayer = false;
    int downloadState = 0;
    private int captchaState = 1, sorryState = 1, fireState = 0;
    int errorCount = 0;
    private int handledCount = 0;
    private Button button;
    private ImageView iv_play, iv_reload, iv_dwn, iv_settings, iv_browser, iv_rotation, iv_help, iv_close, iv_tv, iv_quit, iv_options;
    private WebView webView, hidden_web_view;
    private LinearLayout optionsLayout, ll_black;
    private GestureDetector gestureDetector = null;
    private VideoPlaybackHelper videoHelper;
    private AppUtils displayHelper;
    private AppPreferences settings;
    private ApiRequestTask asyncTask, requestTask;
    private View.OnTouchListener gestureListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(ProWebViewActivity.this, new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {
                            return false;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {
                            if (displayHelper.hasNoHardwareButtons() && displayHelper.canToggleSystemUi(ProWebViewActivity.this)) {
                                displayHelper.setSystemUiMode(ProWebViewActivity.this, 0);
                                optionsLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(() -> {
                                    displayHelper.setSystemUiMode(ProWebViewActivity.this, 1);
                                    optionsLayout.setVisibility(View.INVISIBLE);
                                }, 3000);
                            }
                            return true;
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
            } catch (Exception ignored) {
            }
            return false;

        }
    };

    private void removeAsyncProccess() {
        try {
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        webView.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_rotation:
                changeRotation();
                break;
            case R.id.iv_tv:
                displayHelper.openInWebVideoCast(0, currentUrl);
                break;
            case R.id.iv_quit:
                videoHelper.confirmExit(this);
                break;
            case R.id.iv_help:
                videoHelper.openHelp(this);
                break;
            case R.id.skip_ads:
                videoHelper.openUrlExternally(currentUrl, videoUrl, webView, webSettings, 0);
                break;
            case R.id.iv_options:
                videoHelper.openWithMxPlayer(videoUrl);
                break;
            case R.id.iv_close:
                optionsLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_reload:
                reloadPending = false;
                resolved = false;
                videoHelper.loadVideo(webView, 0, currentUrl, videoUrl, playerType, ll_black, webSettings, this);
                break;
            case R.id.iv_settings:
                currentUrl = "";
                resolved = false;
                reloadPending = true;
                forceResolve = true;
                if (playerType.equals("F3")) {
                    videoHelper.applyUserAgent(webSettings, playerType, true);
                    Toast.makeText(context, "Habilitando modo calidades, ahora puede cambiarla desde el icono engranaje inferior del proveedor es posible tenga que adelantar o retrasar unos segundos el v\u00eddeo para que se refleje el cambio.", Toast.LENGTH_SHORT).show();
                    webView.loadUrl(videoUrl + "?autoplay=1");
                    optionsLayout.setVisibility(View.INVISIBLE);
                } else {
                    videoHelper.showQualityDialog(0, videoUrl, webView, playerType);
                }
                break;
            case R.id.iv_browser:
                if (playerType.contains("F3")) {
                    videoHelper.openInBrowser(videoUrl.replace("embed", ""));
                } else {
                    videoHelper.openInBrowser(videoUrl);
                }
                break;
            case R.id.iv_dwn:
                videoHelper.showDownloadDialog(currentUrl, userAgent, animeName, episodeName, activity, videoUrl);
                break;
        }
    }

    @SuppressLint({"JavascriptInterface", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppPreferences();
        try {
            if (settings.isThemeDark(this)) {
                setTheme(R.style.AppTheme_NoActionBarMyThemeBlackSanguine);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBlack));
                }
            }
        } catch (Exception ignored) {
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pro_web_view);
        if (savedInstanceState != null) {
            videoUrl = savedInstanceState.getString("video_url");
            videoType = savedInstanceState.getString("type_video");
            animeName = savedInstanceState.getString("anime");
            animeId = savedInstanceState.getString("anime_id");
            episodeName = savedInstanceState.getString("episode");
            episodeId = savedInstanceState.getString("episode_id");
            nextEpisodeId = savedInstanceState.getString("next_episode_id");
            sorryState = savedInstanceState.getInt("sorry");
            playerType = savedInstanceState.getString("player");
            operation = savedInstanceState.getInt("operation");
        } else {
            Intent extras = getIntent();
            videoUrl = extras.getStringExtra("video_url");
            videoType = extras.getStringExtra("type_video");
            animeName = extras.getStringExtra("anime");
            animeId = extras.getStringExtra("anime_id");
            episodeName = extras.getStringExtra("episode");
            episodeId = extras.getStringExtra("episode_id");
            nextEpisodeId = extras.getStringExtra("next_episode_id");
            if (extras.hasExtra("sorry")) {
                sorryState = extras.getIntExtra("sorry", 0);
            }
            playerType = extras.getStringExtra("player");
            operation = extras.getIntExtra("operation", 0);
        }
        context = this;
        activity = this;
        videoHelper = new VideoPlaybackHelper(this);
        displayHelper = new AppUtils(context);
        settings = new AppPreferences();
        displayHelper.applyOrientation(0, this);
        prefEnabled = settings.isPurpleIcons(context);
        skipAdsEnabled = settings.isHardwareAcceleration(context);
        nativePlayer = settings.isAvoidDoubleSound(context);
        sourceLoader = new DialogHelper(context);
        if (operation == 0) {
            sourceLoader.showProviderNotice(playerType);
        } else if (operation == 1) {
            sourceLoader.showDownloadInstructions();
            prefEnabled = false;
        }
        bindViews();
        setClickListeners();
        setupWebView();
    }

    @Override
    public void onDestroy() {
        if (playerType.contains("FHD") || playerType.contains("3")) {
            clearWebCache();
        }
        releaseWebView(1);
        removeAsyncProccess();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        releaseWebView(0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        context = this;
        displayHelper = new AppUtils(context);
        settings = new AppPreferences();
        displayHelper.applyOrientation(0, this);
        resumeWebView();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("video_url", videoUrl);
        outState.putString("type_video", videoType);
        outState.putString("player", playerType);
        outState.putInt("operation", operation);
        outState.putString("anime", animeName);
        outState.putString("episode", episodeName);
        outState.putString("anime_id", animeId);
        outState.putString("episode_id", episodeId);
        outState.putString("next_episode_id", nextEpisodeId);
        outState.putInt("sorry", sorryState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseWebView(0);
    }

    private void setClickListeners() {
        button.setOnClickListener(this);
        iv_reload.setOnClickListener(this);
        iv_dwn.setOnClickListener(this);
        iv_settings.setOnClickListener(this);
        iv_browser.setOnClickListener(this);
        iv_rotation.setOnClickListener(this);
        iv_help.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_options.setOnClickListener(this);
        iv_tv.setOnClickListener(this);
        iv_quit.setOnClickListener(this);
    }

    private void configureCache() {
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setCacheMode(2);
    }

    private void bindViews() {
        button = findViewById(R.id.skip_ads);
        iv_reload = findViewById(R.id.iv_reload);
        iv_dwn = findViewById(R.id.iv_dwn);
        iv_settings = findViewById(R.id.iv_settings);
        iv_browser = findViewById(R.id.iv_browser);
        iv_rotation = findViewById(R.id.iv_rotation);
        iv_help = findViewById(R.id.iv_help);
        iv_close = findViewById(R.id.iv_close);
        iv_tv = findViewById(R.id.iv_tv);
        iv_quit = findViewById(R.id.iv_quit);
        iv_options = findViewById(R.id.iv_options);
        optionsLayout = findViewById(R.id.ll_options);
        ll_black = findViewById(R.id.ll_black);
        webView = findViewById(R.id.webview);
        hidden_web_view = findViewById(R.id.webview_hide);
        webView.setBackgroundColor(Color.BLACK);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.addJavascriptInterface(new HtmlViewerBridge(this), "HtmlViewer");
            }
        } catch (Exception ignored) {
        }
        if (prefEnabled) {
            videoHelper.initCastSession(this, animeName, episodeName);
            videoHelper.updateIconVisibility(playerType, iv_settings, iv_browser, iv_reload, 0, iv_dwn, iv_tv, this);
            setupPlayButton();
            showTips();
        } else {
            optionsLayout.setVisibility(View.INVISIBLE);
        }
        if (!skipAdsEnabled) {
            configureCache();
        }
    }

    private void resumeWebView() {
        try {
            if (playerType.contains("4")) {
                if (paused || timersPaused) {
                    timersPaused = false;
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

    private void changeRotation() {
        orientation = displayHelper.toggleOrientation(orientation, this);
    }

    private void showTips() {
        videoHelper.bindMediaRouteButton(this);
    }

    private void setupPlayButton() {
        iv_play = findViewById(R.id.iv_play);
        iv_play.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(currentUrl)) {
                videoHelper.showPlayerMenu(currentUrl, playerType, userAgent, animeId, nextEpisodeId, this, optionsLayout, videoUrl);
            } else {
                Toast.makeText(context, "Favor de dar play video again", Toast.LENGTH_LONG).show();
            }
        });
        videoHelper.connectCast();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupWebView() {
        webView.setWebViewClient(new BrowserClient());
        webSettings = webView.getSettings();
        userAgent = videoHelper.applyUserAgent(webSettings, playerType, false);
        if (videoHelper.configureWebView(0, webSettings, ll_black, playerType, videoUrl, skipAdsEnabled) == 1) {
            videoHelper.hideLayoutDelayed(ll_black, this);
        }
        WebSettings h_webSettings = hidden_web_view.getSettings();
        h_webSettings.setLoadWithOverviewMode(true);
        h_webSettings.setUseWideViewPort(false);
        h_webSettings.setSupportZoom(false);
        h_webSettings.setJavaScriptEnabled(true);
        h_webSettings.setPluginState(WebSettings.PluginState.ON);
        if (playerType.contains("4")) {
            webView.setVisibility(View.GONE);
        }
        webView.loadUrl(videoUrl);
        resolved = false;
        if (prefEnabled || operation >= 1) {
            try {
                webView.setOnTouchListener(gestureListener);
            } catch (Exception ignored) {
            }
        }
        displayHelper.enterImmersiveMode(this);
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            this.userAgent = userAgent;
            if (downloadState != 4) {
                videoHelper.showDownloadDialog(url, userAgent, animeName, episodeName, activity, videoUrl);
            } else {
                onUrlResolved(url);
                if (!forceResolve) {
                    loadResolvedPage(url);
                }
            }
        });
    }

    public void loadResolvedPage(String url) {
        if (playerType != null && playerType.contains("4")) {
            pageBlank = true;
            webView.setVisibility(View.GONE);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.pauseTimers();
        }
        String data = videoHelper.buildVideoHtml(url, webSettings);
        webView.setBackgroundColor(Color.BLACK);
        if (playerType.contains("FIRE") && fireState == 0) {
            fireState = 1;
            webView.loadData(data, "text/html", null);
            webView.setVisibility(View.GONE);
            hidden_web_view.loadData(data, "text/html", null);
            hidden_web_view.setVisibility(View.VISIBLE);
        } else if (!playerType.contains("FIRE")) {
            webView.loadData(data, "text/html", null);
        }
        if (!nativePlayer && ((pageBlank && playerType.contains("4")) || !playerType.contains("4"))) {
            webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
        }
    }

    public void clearWebCache() {
        if (!settings.isCloud(context)) {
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

    private void sendStatus(int status) {
        try {
            if (sorryState == 1) {
                errorCount = errorCount + 1;
                if (errorCount == 1) {
                    videoHelper.showRemovedDialog(status);
                    if (status == 1) {
                        ArrayList<String> params = new ArrayList<>(Arrays.asList(animeId, episodeId, playerType, videoUrl));
                        requestTask = new ApiRequestTask(this, this, 15, 24, 1, params);
                        requestTask.execute();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void releaseWebView(int nullify) {
        try {
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
                if (nullify == 1) {
                    webView.loadUrl("about:blank");
                    resumeWebView();
                    if (playerType.contains("STREAM")) {
                        webView.loadUrl("about:blank");
                        webView = null;
                    } else if (playerType.contains("FIRE")) {
                        webView.destroy();
                        webView = null;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Handles a resolved video url: shows the options and hands the url to the player or the download dialog.
    private void onUrlResolved(String url) {
        if (handledCount == 0) {
            currentUrl = url;
            if (prefEnabled) {
                optionsLayout.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                videoHelper.setMediaUrl(currentUrl);
                iv_dwn.setVisibility(View.VISIBLE);
                iv_options.setVisibility(View.VISIBLE);
                iv_tv.setVisibility(View.VISIBLE);
                ll_black.setVisibility(View.INVISIBLE);
            }
            if (operation == 1 || operation == 4) {
                optionsLayout.setVisibility(View.VISIBLE);
                iv_dwn.setVisibility(View.VISIBLE);
                iv_reload.setVisibility(View.INVISIBLE);
                iv_rotation.setVisibility(View.INVISIBLE);
                iv_close.setVisibility(View.INVISIBLE);
                iv_quit.setVisibility(View.INVISIBLE);
                iv_help.setVisibility(View.INVISIBLE);
            }
            resolved = true;
            if (!dispatched && operation == 3) {
                videoHelper.showPlayerChoice(currentUrl, playerType, userAgent, animeName, episodeName, this, optionsLayout, animeId, nextEpisodeId, operation, videoUrl);
                finish();
            } else if (!dispatched && operation != 1 && prefEnabled && !playerType.contains("F3") && !playerType.contains("F0")) {
                videoHelper.showPlayerChoice(currentUrl, playerType, userAgent, animeName, episodeName, this, optionsLayout, animeId, nextEpisodeId, 0, videoUrl);
            } else if (!dispatched) {
                if (operation == 1 || operation == 4) {
                    videoHelper.showDownloadDialog(currentUrl, userAgent, animeName, episodeName, activity, videoUrl);
                }
            }
            if (playerType.contains("FIRE")) {
                handledCount++;
            }
        }
    }

    @Override
    public void asyncRequestStarted(int requestCode, int taskID) {
    }

    @Override
    public void asyncRequestCompleted(JSONObject result, int requestCode, int taskID) {
    }

    @Override
    public void asyncRequestTryAgain(int requestCode, int countAttempts, int taskID) {
    }

    @Override
    public void asyncRequestWithError(String e, int requestCode, int newTaskID) {
    }


    private class BrowserClient extends WebViewClient {
        private int finishCount = 0, resourceHits = 0;
        private boolean redirected = false;
        private int httpErrorCount = 0;
        boolean allowReload = true;
        int captchaStatus = -1, captchaReload = 0;
        boolean captchaPending = false;

        // Sends the page html to the HtmlViewer bridge for error detection.
        public void injectHtmlViewer(String url, int qualityBoll) {
            try {
                if (qualityBoll == 0 || (qualityBoll == 1 && (playerType.contains("F0") && !url.contains("json") && !url.contains("storage") && !url.contains("user")))) {
                    webView.loadUrl("javascript:window.HtmlViewer.showHTML" + "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            try {
                injectHtmlViewer(url, 1);
            } catch (Exception ignored) {
            }
            if (url.contains("chk_captcha") && (playerType.equals("F1C") || playerType.equals("F1A"))) {
                captchaReload = 1;
            }
            if (!resolved) {
                int codeType = videoHelper.resolveUrlType(url, playerType, videoUrl, view, ll_black, operation);
                if (codeType >= 1 && codeType <= 4) {
                    resourceHits = resourceHits + 1;
                }
                if (codeType == 2) {
                    if (playerType.contains("FIRE")) {
                        downloadState = 4;
                    }
                    loadResolvedPage(url);
                    onUrlResolved(url);
                } else if (codeType == 1) {
                    onUrlResolved(url);
                } else if (codeType == 3) {
                    String downloadUrl = videoHelper.decodeDirectUrl(url, codeType);
                    onUrlResolved(downloadUrl);
                } else if (codeType == 4) {
                    downloadState = 4;
                    resolved = true;
                    currentUrl = url;
                    view.loadUrl(url);
                    ll_black.setVisibility(View.INVISIBLE);
                }
            } else if (playerType.contains("FHD")) {
                if ((url.contains("https://v") && url.contains(".logger.pw")) || (url.contains("leasewebcdn") || (url.contains("www") && (url.contains(".o0-2.com") || url.contains(".o0-3.com") || url.contains(".o0-")) && url.contains("token")))) {
                    if (url.contains("https://v") && url.contains(".logger.pw")) {
                        resolved = false;
                    } else {
                        currentUrl = url;
                        resolved = true;
                    }
                    reloadPending = true;
                    forceResolve = true;
                    String reloadUrl = videoUrl;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (url.contains("about:blank") && playerType.equals("FIRE")) {
                if (videoUrl.contains("file") && !videoUrl.contains("?")) {
                    webView.loadUrl(videoUrl);
                    webView.clearCache(true);
                }
                finishCount = finishCount + 1;
                if (finishCount >= 1) {
                    webView.onPause();
                    webView.pauseTimers();
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.destroy();
                    webView.clearCache(true);
                    Intent intent = new Intent(ProWebViewActivity.this, ProWebViewActivity.class);
                    intent.putExtra("video_url", String.valueOf(videoUrl));
                    intent.putExtra("type_video", String.valueOf(videoType));
                    intent.putExtra("anime", animeName);
                    intent.putExtra("episode", episodeName);
                    intent.putExtra("anime_id", String.valueOf(animeId));
                    intent.putExtra("episode_id", String.valueOf(episodeId));
                    intent.putExtra("next_episode_id", String.valueOf(nextEpisodeId));
                    intent.putExtra("operation", operation);
                    intent.putExtra("player", "FIRE-2");
                    startActivity(intent);
                    finish();
                }
            }
            if (url.contains("about:blank") && playerType.equals("FIRE-2")) {
                finishCount = finishCount + 1;
                if (finishCount >= 3) {
                    webView.onPause();
                    webView.pauseTimers();
                    if (resourceHits > 0 || finishCount >= 5) {
                        webView.destroy();
                    }
                }
            }
            if (url.contains("http://www.mediafire.com/error.php") || url.contains("mediafire.com/error.php?errno=")) {
                sendStatus(1);
            }
            try {
                injectHtmlViewer(url, 0);
            } catch (Exception ignored) {
            }
            if (captchaReload == 1) {
                captchaReload = 0;
                webView.loadUrl(videoUrl);
            } else if (playerType.equals("F1C") || playerType.equals("F1A") && captchaPending) {
                captchaPending = false;
                if (captchaStatus == 1 && captchaState == 1) {
                    sourceLoader.showUnavailableWarning();
                    webView.setBackgroundColor(Color.BLACK);
                    webView.loadData(videoHelper.buildErrorHtml(), "text/html", null);
                    captchaState = 0;
                }
            }
            if (!pageBlank && playerType.contains("4")) {
                webView.setVisibility(View.VISIBLE);
            }
            videoHelper.onPageLoaded(playerType, videoUrl, resolved, blocked, 0, view, url, ll_black, reloadPending, prefEnabled);
            if (!playerType.contains("F0") && !playerType.contains("FSTREAM") && !nativePlayer) {
                if ((pageBlank && playerType.contains("4")) || !playerType.contains("4")) {
                    webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
                }
            }
            if (playerType.contains("FIRE")) {
                webView.loadUrl("document.getElementsByClassName('download_link')[0].click(); })()");
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    String currentUrl = String.valueOf(request.getUrl());
                    int quality = 0;
                    if (errorResponse.getStatusCode() == 502 && currentUrl.contains("fvs.io/redirector")) {
                        httpErrorCount = httpErrorCount + 1;
                    } else if (errorResponse.getStatusCode() == 404 && currentUrl.contains("fvs.io/favicon.ico")) {
                        httpErrorCount = httpErrorCount + 1;
                        quality = 1;
                    }
                    if (allowReload) {
                        if (httpErrorCount > 6) {
                            if (iv_play != null) {
                                iv_play.performClick();
                            }
                            allowReload = false;
                        } else if (httpErrorCount > 0 && httpErrorCount % 2 == 0) {
                            webView.loadUrl(videoUrl);
                        } else if (httpErrorCount > 0 && resolved && quality == 0 && iv_play != null) {
                            iv_play.performClick();
                        }
                    }
                    if (errorResponse.getStatusCode() == 403 && (playerType.equals("F1C") || playerType.equals("F1A"))) {
                        captchaPending = true;
                        captchaStatus = 1;
                    } else if (errorResponse.getStatusCode() == 404 && !currentUrl.contains(".ico") && currentUrl.contains("google") && captchaState == 1) {
                        sourceLoader.showUnavailableWarning();
                        captchaState = 0;
                    }
                } catch (Exception ignored) {
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.contains("google") && url.contains("recaptcha") && (playerType.equals("F1C") || playerType.equals("F1A")) && captchaPending) {
                captchaStatus = 0;
            }
            if (videoHelper.shouldSkipUrl(url, playerType)) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (playerType.equals("FIRE") && !url.equals(videoUrl) && url.contains("file")) {
                redirected = true;
                webView.loadUrl(url);
                videoUrl = url;
            } else if (playerType.equals("FIRE") && ((!redirected && !url.equals(videoUrl)) || (redirected && url.equals(videoUrl))) && url.contains("download")) {
                if (url.contains(".mp4") || (url.contains(".mp3") && operation == 4)) {
                    resolved = true;
                    resourceHits = 1;
                    loadResolvedPage(url);
                    onUrlResolved(url);
                } else {
                    webView.loadUrl(url);
                    videoUrl = url;
                }
            } else if (playerType.equals("FIRE-2") && !redirected && url.contains("download") && (url.contains(".mp4") || (url.contains(".mp3") && operation == 4))) {
                resolved = true;
                resourceHits = 1;
                loadResolvedPage(url);
                onUrlResolved(url);
            } else if (url.contains("chk_captcha") && (playerType.equals("F1C") || playerType.equals("F1A"))) {
                webView.loadUrl(url);
            } else if (url.contains("repair") && playerType.equals("F1S")) {
                resolved = false;
                playerType = "FIRE-3";
                webSettings = webView.getSettings();
                userAgent = videoHelper.applyUserAgent(webSettings, playerType, false);
                videoHelper.configureWebView(0, webSettings, ll_black, playerType, videoUrl, skipAdsEnabled);
                videoUrl = url;
                webView.loadUrl(url);
                ll_black.setVisibility(View.INVISIBLE);
            } else if (playerType.contains("FIRE") && (url.contains("http://www.mediafire.com/error.php") || url.contains("mediafire.com/error.php?errno="))) {
                sendStatus(1);
            } else if (url.contains("zippyshare.com/d/") && url.contains("mp4")) {
                webView.loadUrl(url);
            } else if (!playerType.contains("4")) {
                ArrayList<Object> output = videoHelper.loadCandidateUrl(0, view, ll_black, videoType, videoUrl, playerType, url, quality, resolved, operation);
                resolved = (boolean) output.get(0);
                quality = (String) output.get(1);
            }
            return true;
        }
    }

    class HtmlViewerBridge {
        HtmlViewerBridge(Context context) {
        }

        @JavascriptInterface
        public void showHTML(String html) {
            try {
                int code = videoHelper.detectErrorType(html, playerType);
                if (code >= 0) {
                    sendStatus(code);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
