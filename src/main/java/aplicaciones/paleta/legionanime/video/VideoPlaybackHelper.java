/*
 * Drives a video player screen that loads a provider page in a WebView, watches the URLs and page
 * text that page produces, and hands the playable link to a player, a download or an external app.
 * The provider code string (videoCode) picks, through ordered if/else chains, which WebView
 * settings apply, which scripts are injected after each load, and how a URL or page text is
 * classified; two of these chains first consult comma-separated rules read from AppPreferences
 * through matchRule. The instance keeps state between calls: castUrl, title and episodeName feed
 * buildMediaData; selectedPlayer carries the choice dialog's pick to its buttons; cookiesToLoad
 * links loadCandidateUrl to the next onPageLoaded; redirectCount counts page loads. Casting
 * expects initCastSession, then bindMediaRouteButton and connectCast, before setMediaUrl or player
 * choice 5; out of order, the swallowed exceptions leave those steps doing nothing.
 */
package aplicaciones.paleta.legionanime.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.ExoPlayerActivity;
import aplicaciones.paleta.legionanime.activities.ui.HelpActivity;
import aplicaciones.paleta.legionanime.casty.Casty;
import aplicaciones.paleta.legionanime.casty.MediaData;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.VideoDownloader;
import app.util.AppPreferences;
import app.util.DialogFactory;

import java.net.URLDecoder;
import java.util.ArrayList;

public class VideoPlaybackHelper {

    /**
     * Used for every dialog, toast, preference lookup and startActivity call in this class.
     */
    private Context context;

    /**
     * URL sent to the cast player. While it is empty, the connect callback in connectCast loads
     * nothing; setMediaUrl and player choice 5 fill it.
     */
    private String castUrl = "";
    /**
     * Set only by initCastSession and read only by buildMediaData, as the cast title and as the
     * number after "Episodio " in the subtitle.
     */
    private String title = "";
    private String episodeName = "";
    /**
     * Null until bindMediaRouteButton finds the view, so setMediaUrl and player choice 5 fail
     * inside their try blocks before that.
     */
    private MediaRouteButton mediaRouteButton;
    /**
     * Stays null if initCastSession was never called or Casty.create threw, which silently turns
     * connectCast and choice 5 into no-ops.
     */
    private Casty castSession;
    /**
     * Index picked in the player choice dialog; -1 means nothing picked yet. handlePlayerChoice
     * resets it to -1 after every dispatch, so each dialog starts fresh.
     */
    private int selectedPlayer = -1;
    /**
     * Last value passed to configureWebView, which loadInWebView passes back in on later loads.
     */
    private boolean lowPriority = false;
    /**
     * Set by loadCandidateUrl after it loads a page showing challenge markers; the next
     * onPageLoaded that skips its challenge branch loads typeInicial once and clears it.
     */
    private boolean cookiesToLoad = false;
    /**
     * Incremented at the start of every onPageLoaded and not reset anywhere in this class, so the
     * first load sees 1; the FIRE branches compare it with 1, 2 and 3.
     */
    private int redirectCount = 0;

    public VideoPlaybackHelper(Context context) {
        this.context = context;
    }

    /**
     * Tries the first package, then the alternate package on the same intent, since startActivity
     * throws when no installed app handles it. If both fail, a dialog offers the store listing of
     * the first package.
     */
    private void openWithAdm(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setPackage("com.dv.adm");
            intent.setDataAndType(Uri.parse(url), "video/mp4");
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // setPackage replaces the package set before, so the retry targets only the
                // alternate app.
                intent.setPackage("com.dv.adm.pay");
                intent.setDataAndType(Uri.parse(url), "video/mp4");
                context.startActivity(intent);
            } catch (Exception e2) {
                AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    new AppUtils(context).openStoreListing(context, "com.dv.adm");
                    dialog.cancel();
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                builder.setTitle("Atenci\u00f3n");
                builder.setMessage("Opci\u00f3n recomendada por algunos usuarios al instalar la app solamente vuelve a darle click a este bot\u00f3n,\u00bf deseas instalarla para ejecutar las descargas ?");
                builder.create().show();
            }
        }
    }

    /**
     * Opens the URL in one fixed app package with no MIME type. If that app is missing,
     * startActivity throws and a dialog offers its store listing instead.
     */
    public void openWithOk(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setPackage("ru.ok.android");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                new AppUtils(context).openStoreListing(context, "ru.ok.android");
                dialog.cancel();
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
            builder.setTitle("Upps");
            builder.setMessage("Parece ser no tienes instalado OK App,\u00bf deseas instalarlo ?");
            builder.create().show();
        }
    }

    /**
     * The button stays hidden until a cast url exists. Any failure is swallowed, so calling this
     * before bindMediaRouteButton has assigned mediaRouteButton is silently ignored.
     */
    public void setMediaUrl(String url) {
        try {
            // castUrl is assigned before the button is touched, so the URL is kept for the connect
            // callback even when the button call throws.
            castUrl = url;
            mediaRouteButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Title and episode are stored before the session is created, so buildMediaData still has them
     * if Casty.create throws and castSession stays null.
     */
    public void initCastSession(Activity activity, String title, String episodeName) {
        this.title = title;
        this.episodeName = episodeName;
        try {
            castSession = Casty.create(activity).withMiniController();
        } catch (Exception e) {
        }
    }

    /**
     * Registers a callback that starts playback as soon as a cast route connects, but only when
     * castUrl is already set. With no session, the call throws, the exception is dropped, and no
     * callback is registered.
     */
    public void connectCast() {
        try {
            castSession.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                @Override
                public void onConnected() {
                    if (!TextUtils.isEmpty(castUrl)) {
                        castSession.getPlayer().loadMediaAndPlay(buildMediaData());
                    }
                }

                @Override
                public void onDisconnected() {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The view lookup comes first, so mediaRouteButton is assigned even when setUpMediaRouteButton
     * then throws because castSession is null.
     */
    public void bindMediaRouteButton(Activity activity) {
        try {
            mediaRouteButton = (MediaRouteButton) activity.findViewById(R.id.media_route_button);
            castSession.setUpMediaRouteButton(mediaRouteButton);
        } catch (Exception e) {
        }
    }

    /**
     * Shown right after the permission request, which does not wait for the user's answer; the
     * message asks the user to tap the download option again once permission is granted.
     */
    private void showPermissionNotice() {
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
        builder.setTitle("");
        builder.setMessage("Cuando haya autorizado el permiso de descarga vuelva a oprimir la opci\u00f3n por favor y gracias :)");
        builder.create().show();
    }

    /**
     * Same two-step pattern as openWithAdm: the first package, then the alternate package, then a
     * dialog pointing to the first package's store listing.
     */
    public void openWithMxPlayer(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setPackage("com.mxtech.videoplayer.ad");
            intent.setDataAndType(Uri.parse(url), "video/mp4");
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                intent.setPackage("com.mxtech.videoplayer.pro");
                intent.setDataAndType(Uri.parse(url), "video/mp4");
                context.startActivity(intent);
            } catch (Exception e2) {
                AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    new AppUtils(context).openStoreListing(context, "com.mxtech.videoplayer.ad");
                    dialog.cancel();
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                builder.setTitle("Upps");
                builder.setMessage("Parece ser no tienes instalado Reproducto MX,\u00bf deseas instalarlo ?");
                builder.create().show();
            }
        }
    }

    public void openWithExternalApp(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context,
                    "No se encontr\u00f3 app de reproducci\u00f3n externa, se recomienda instalar una como Reproductor MX",
                    Toast.LENGTH_LONG).show();
        }
    }

    // returns 1 when JavaScript was turned off for the page
    public int configureWebView(int ver, WebSettings webSettings, LinearLayout layoutPrincipal, String videoCode,
                                String url, boolean lowPriority) {
        // The settings on this object build up over the branches below, so the order of the checks
        // decides which codes end with JavaScript, images or DOM storage on.
        webSettings.setPluginState(WebSettings.PluginState.ON);
        int jsDisabled = 0;
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // For ver 0 the page gets a fixed viewport, no zoom and JavaScript on, before any per-code
        // setting is applied.
        if (ver == 0) {
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        // The five codes named here skip every per-code branch and get enableFullWebSettings in
        // the else below.
        if (!videoCode.equals("F1C") && !videoCode.equals("F1C-2") && !videoCode.equals("F1A") && !videoCode.equals("FGOD") && !videoCode.equals("A3")) {
            // Checked before the A1, F6 and URL checks, so any other code containing "F1" (for
            // example "F1S-AD") lands here, except "F1B", which falls through to the later checks.
            if (videoCode.contains("F1") && !videoCode.equals("F1B")) {
                layoutPrincipal.setVisibility(View.INVISIBLE);
                enableFullWebSettings(webSettings);
            } else if (ver == 0 && videoCode.contains("A1")) {
                layoutPrincipal.setVisibility(View.INVISIBLE);
            } else if (videoCode.contains("F6")) {
                layoutPrincipal.setVisibility(View.INVISIBLE);
                webSettings.setBlockNetworkImage(true);
                webSettings.setLoadsImagesAutomatically(false);
            } else if (!url.contains("boom") && !url.contains("tvani")) {
                if (videoCode.equals("RANDOM") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    webSettings.setJavaScriptEnabled(false);
                    jsDisabled = 1;
                } else {
                    layoutPrincipal.setVisibility(View.INVISIBLE);
                }
            } else {
                // URLs with either substring keep the layout visible and turn cookies on for the
                // whole app, since CookieManager is process-wide.
                layoutPrincipal.setVisibility(View.VISIBLE);
                CookieManager.getInstance().setAcceptCookie(true);
            }
        } else {
            enableFullWebSettings(webSettings);
        }
        // Runs for every code: unless lowPriority is set, DOM storage is switched on here even
        // when no branch above enabled it.
        this.lowPriority = lowPriority;
        if (!lowPriority) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setDomStorageEnabled(true);
        }
        return jsDisabled;
    }

    private boolean hasStoragePermission() {
        // Below API 23 storage permissions are granted at install, so this returns true; otherwise
        // both permissions must report 0, the granted value.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE") == 0
                && ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == 0;
    }

    /**
     * Returns true if the URL contains any entry of the comma list from player option 17, and
     * otherwise checks a fixed list of substrings. Each test is a plain substring match, not a
     * host comparison.
     */
    private boolean isAdUrl(String url, String videoCode) {
        String adHosts = new AppPreferences().getPlayerOption(context, 17);
        if (!TextUtils.isEmpty(adHosts)) {
            String[] hosts = adHosts.split(",");
            if (hosts.length > 0) {
                for (int i = 0; i < hosts.length; i++) {
                    if (url.contains(hosts[i])) {
                        return true;
                    }
                }
            }
        }
        return url.contains("xtremeserve") || url.contains("https://adqy") || url.contains("yandex.ru")
                || url.contains("youtube") && !videoCode.equals("F3") && !videoCode.equals("manga") || url.contains("pornperfect")
                || url.contains("popads.net") || url.contains("seaodads.com") || url.contains("seaofads.com")
                || url.contains("adnxs.com") || url.contains("googleadservices.com")
                || url.contains("adservice.google.com") || url.contains("ads.exdynsrv.com") || url.contains("adstera")
                || url.contains("acloudvideos.com") || url.contains("brazzer") || url.contains("adstera")
                || url.contains("acloudvideos.com") || url.contains("propvideo.net") || url.contains("videojs-contrib-ads")
                || url.contains("banner.gif") || url.contains(".adtng") || url.contains("aliente.mx")
                || url.contains(".ayads.co") || url.contains("asdad.xyz") || url.contains("cam4-static")
                || url.contains("trick.bebi") || url.contains("trck.bebi") || url.contains("video.laterxxx.com")
                || url.contains("waveaddy.co") || url.contains("tharbadir.co") || url.contains("myfastcdn.com")
                || url.contains("inabsolor.co") || url.contains("rtmark.net") || url.contains("axads.co")
                || url.contains("otnolatrnup.com") || url.contains("passeura.com") || url.contains("amung.us")
                || url.contains("otnolatrnup.co") || url.contains("adsterra") || url.contains("googletagmanager.co")
                || url.contains("securepubads") || url.contains("pubmatic.co") || url.contains("districtm.io")
                || url.contains("openx.net") || url.contains("doubleclick.net") || url.contains("aaxads.com")
                || url.contains("js/prebid");
    }

    /**
     * Reads castUrl, title and episodeName when it is called, so those fields must be set first.
     * With episodeName "12" the subtitle becomes "Episodio 12". The stream and media type values
     * and the photo URL are fixed.
     */
    private MediaData buildMediaData() {
        MediaData.Builder builder = new MediaData.Builder(castUrl);
        builder.setStreamType(1);
        builder.setContentType("video/mp4");
        builder.setMediaType(1);
        builder.setTitle(title);
        builder.setSubtitle("Episodio " + episodeName);
        builder.addPhotoUrl("https://lh3.googleusercontent.com/ZAD6hRxBmnJQR_M7tkRHL-JJ5ozzUXFdoq4XEyoJtneyiIR4zIR9XthA74VFfEW0pc4=w80");
        return builder.build();
    }

    /**
     * The intent is built from the activity but started through the stored context.
     */
    public void openHelp(Activity activity) {
        Intent intent = new Intent(activity, HelpActivity.class);
        context.startActivity(intent);
    }

    /**
     * The player's banner and InMobi container, loaded the way the other screens load theirs.
     */
    public void loadAds(Activity activity) {
        new AdManager(activity).initAds(activity.findViewById(R.id.adView), activity.findViewById(R.id.inmobi_container));
    }

    // returns -1 when the page shows no known error text
    public int detectErrorType(String url, String videoCode) {
        AppPreferences appPreferences = new AppPreferences();
        // Lowercasing both the remote rules and the built-in table below makes them
        // case-insensitive on the text, so their phrases must be lowercase. videoCode is not
        // changed, so code comparisons still depend on case.
        url = url.toLowerCase();
        // Remote rules from player option 22 take priority; any rule result of 0 or more is
        // returned before the built-in checks run.
        int matchCode = matchRule(url, videoCode, 1);
        if (matchCode > -1) return matchCode;

        String preferencia = appPreferences.getPlayerOption(context, 23);
        // The built-in table is used only when player option 23 is exactly "1"; otherwise any text
        // without a remote rule match gives -1.
        if (!TextUtils.isEmpty(preferencia) && preferencia.equals("1")) {
            // The first matching branch wins. Most checks use contains on the code, so "F0-X"
            // counts as F0. Here the match is dropped when the text also contains the
            // "file-removed-block hidden" class string.
            if (videoCode.contains("F0") && url.contains("archivo") && url.contains("no es accesible") && !url.contains("file-removed-block hidden")) {
                // A result of 1 means the content was removed; 0 means the provider may have
                // expired. These match the two messages in showRemovedDialog.
                return 1;
            } else if (videoCode.contains("F1A") && url.contains("no se puede")) {
                return 0;
            } else if ((videoCode.contains("F1S-CLIP") || videoCode.contains("F6") || videoCode.contains("FSTREAM")) && url.contains("file") && url.contains("deleted")) {
                return 1;
            } else if (videoCode.contains("F1S-BIN") && url.contains("video") && url.contains("deleted")) {
                return 1;
            } else if (videoCode.contains("F1A") && url.contains("error") && (url.contains("224003") || url.contains("prueba otra opci\u00f3n") || url.contains("no respondio correctamente"))) {
                return 0;
            } else if (videoCode.contains("FHD") && url.contains("dmca") && url.contains("takedown")) {
                return 1;
            } else if ((videoCode.contains("F3") || videoCode.contains("FCLOUD")) && url.contains("copyright") && (url.contains("blocked") || url.contains("violation"))) {
                return 1;
            } else if (videoCode.equals("F1S") && url.contains("no playable sources") && url.contains("error loading")) {
                return 1;
            } else if (videoCode.equals("FGOD") && url.contains("format is not supported")) {
                return 1;
            } else if (videoCode.equals("FYUP") && url.contains("file not found") && url.contains("error")) {
                return 1;
            } else if (videoCode.equals("F1B") && url.contains("error") && url.contains("expired") && url.contains("owner")) {
                return 1;
            } else if (videoCode.equals("F1S-VID") && url.contains("not found") && url.contains("are looking for")) {
                return 1;
            } else if (videoCode.equals("FY") && url.contains("loaded") && url.contains("not")) {
                return 1;
            } else if (videoCode.equals("F1S-MS") && url.contains("removed") && url.contains("unable")) {
                return 1;
            } else if (videoCode.equals("FIRE") && url.contains("permission") && url.contains("denied")) {
                return 1;
            } else if (videoCode.equals("F1S-AD") && url.contains("file") && url.contains("expired")) {
                return 1;
            }
        }
        return -1;
    }

    private void requestStoragePermission(Activity activity) {
        // Below API 23 nothing is requested. Otherwise request code 2 asks for both storage
        // permissions, and the notice is shown at once instead of after the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission()) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"}, 2);
            showPermissionNotice();
        }
    }

    private void enableFullWebSettings(WebSettings webSettings) {
        // Cookies are turned on for the whole app, and unblocking network images undoes an F6
        // block set earlier on the same settings object.
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBlockNetworkImage(false);
    }

    /**
     * Returns a two-element list: index 0 is a Boolean, index 1 is nextEngine unchanged. Index 0
     * is false when one of the first three load branches below runs; every other path returns the
     * deleted argument.
     */
    public ArrayList<Object> loadCandidateUrl(int ver, WebView webView, LinearLayout layoutPrincipal,
                                              String typeInicial, String initialUrl, String videoCode,
                                              String url, String nextEngine, boolean deleted, int typeEp) {
        boolean deletedResult = false;
        // H means the URL contains "bum", "tvani", "flv.net" or "tio" (plain substrings). The
        // outer test passes unless H holds together with any of the three challenge markers; those
        // cases go to the cookie branch at the bottom.
        if (!url.contains("bum") && !url.contains("tvani") && !url.contains("flv.net") && !url.contains("tio")
                || !url.contains("chk_jschl") && !url.contains("jschl_answer") && !url.contains("chl_jschl_tk")) {
            // Inside the outer branch, a URL without H always passes. A URL with H and no markers
            // passes only if it contains initialUrl; otherwise the else below reloads initialUrl.
            if (!url.contains("bum") && !url.contains("tvani") && !url.contains("flv.net") && !url.contains("tio")
                    || (url.contains("chk_jschl") || url.contains("jschl_answer")) && !url.contains("chl_jschl_tk")
                    || url.contains(initialUrl)) {
                if (videoCode.equals("RANDOM") && url.contains("video") && !url.equals(initialUrl)) {
                    webView.loadUrl(url);
                } else if (videoCode.contains("FIRE") && url.contains("mediafire") && url.contains("download_repair")) {
                    webView.loadUrl(url);
                } else if (videoCode.contains("FIRE") && url.contains("mediafire") && url.contains("download") && url.endsWith(".mp4")) {
                    webView.loadUrl(url);
                } else {
                    // FIRE and FIRE-3 follow a file page other than the initial one that is not
                    // yet a download link; FIRE-2 follows such pages even when equal to
                    // initialUrl.
                    if (videoCode != null && (videoCode.equals("FIRE") || videoCode.equals("FIRE-3")) && url.contains("mediafire") && url.contains("file") && !url.equals(initialUrl) && !url.contains("download")) {
                        webView.loadUrl(url);
                    } else if (videoCode != null && videoCode.equals("FIRE-2") && url.contains("mediafire") && url.contains("file") && !url.contains("download")) {
                        webView.loadUrl(url);
                    } else if (url.contains("zippyshare.com/d/") && typeEp == 4 && url.contains("mp3")) {
                        webView.loadUrl(url);
                    }
                    // Reached whether or not one of the three loads above ran, so these cases keep
                    // the caller's deleted value.
                    deletedResult = deleted;
                }
            } else {
                webView.loadUrl(initialUrl);
                deletedResult = deleted;
            }
        } else {
            layoutPrincipal.setVisibility(View.VISIBLE);
            // getCookie's return value is ignored; only the sync and the cookiesToLoad flag affect
            // later loads.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.getCookie(url);
            CookieSyncManager.getInstance().sync();
            webView.loadUrl(url);
            // The flag makes the next onPageLoaded that skips its challenge branch load
            // typeInicial once.
            cookiesToLoad = true;
            deletedResult = deleted;
        }
        ArrayList<Object> result = new ArrayList<>();
        result.add(deletedResult);
        result.add(nextEngine);
        return result;
    }

    /**
     * @return updated isInit flag.
     */
    public boolean onPageLoaded(String videoCode, String typeInicial, boolean endEP,
                                boolean imagenEnabled, int ver, WebView webView, String url,
                                LinearLayout layoutPrincipal, boolean isInit, boolean iconVis) {
        // Counted before any check, so the first call sees 1; the FIRE branches below depend on
        // that numbering.
        redirectCount++;
        // Same host substrings as loadCandidateUrl, except that "bum" is checked here while
        // configureWebView checks "boom". With a challenge marker present, the layout is shown,
        // cookies are synced and typeInicial reloaded; the rest of the method is skipped,
        // including the cookiesToLoad step.
        if (((url.contains("bum") || url.contains("tvani") || url.contains("flv.net") || url.contains("tio")) && (url.contains("chk_jschl") || url.contains("jschl_answer")))) {
            layoutPrincipal.setVisibility(View.VISIBLE);
            CookieSyncManager.getInstance().sync();
            webView.loadUrl(typeInicial);
        } else {
            // Back on typeInicial at the same host without markers, the layout is hidden again.
            if (((url.contains("bum") || url.contains("tvani") || url.contains("flv.net") || url.contains("tio")) && (!url.contains("chk_jschl") && !url.contains("jschl_answer")))) {
                if (url.equals(typeInicial)) {
                    layoutPrincipal.setVisibility(View.INVISIBLE);
                }
            }
            try {
                // Only for ver 1, and not when endEP, imagenEnabled or an F0 code applies: the
                // script passes the html element's innerHTML, wrapped in head tags, to
                // window.HTMLOUT.processHTML.
                if (ver == 1) {
                    if (!endEP && !imagenEnabled && !videoCode.contains("F0")) {
                        webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                }
            } catch (Exception ex) {
            }
            // Each loadUrl with a javascript: URL runs the script in the current page, and a
            // missing element makes only that script fail in the page. The exact-match codes come
            // before the generic "F1" branch, and "F1S-AD" must stay before it too.
            if (videoCode.equals("F1C") || videoCode.equals("F1C-2") || videoCode.equals("A3")) {
                webView.loadUrl("javascript:(function() { document.getElementById('start').click(); })()");
            } else if (videoCode.contains("F1S-AD") && url.contains("zippyshare.com/v")) {
                try {
                    webView.loadUrl("javascript:(function() { document.getElementsByClassName('download')[0].click(); })()");
                    webView.loadUrl("javascript:(function() { document.getElementById('dlbutton').click(); })()");
                    webView.loadUrl("javascript:(function() { document.getElementById('dlbutton').click(); })()");
                } catch (Exception ex) {
                }
            } else if (videoCode.contains("F1") && !videoCode.equals("F1B")) {
                webView.loadUrl("javascript:(function() { document.getElementsByTagName('img')[0].click();})()");
            } else if (videoCode.contains("F2") || videoCode.contains("A2")) {
                // These clicks run once: the method returns isInit as false afterwards, and the
                // caller passes that value back on the next load.
                if (isInit && iconVis) {
                    webView.loadUrl("javascript:(function() { document.getElementById('confirm').click(); })()");
                    webView.loadUrl("javascript:(function() { document.getElementsByClassName('btn-ddd')[0].click(); })()");
                    webView.loadUrl("javascript:(function() { document.getElementById('top350d').style.display='none'; })()");
                    try {
                        webView.loadUrl("javascript:(function() { document.getElementsByClassName('vjs-big-play-button')[0].click(); })()");
                    } catch (Exception ex) {
                    }
                    isInit = false;
                }
            } else if (videoCode.contains("F3") || videoCode.equals("F1B")) {
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('vid_play')[0].click(); })()");
            } else if (videoCode.contains("F6")) {
                // Two scripts run in a row: the first clicks the first element with the class name
                // in its call, the second clicks the first close-button.
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('jw.icon-playback')[0].click(); })()");
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('close-button')[0].click(); })()");
            } else if (videoCode.contains("FIRE")) {
                if (url.contains("mediafire")) {
                    // hide overlays on the mediafire page
                    try {
                        webView.loadUrl("javascript:(function() { document.getElementsByClassName('m-ad')[0].style.display='none'; })()");
                        webView.loadUrl("javascript:(function() { document.getElementsByClassName('m-ad')[0].style.display='none'; })()");
                        webView.loadUrl("javascript:(function() { document.getElementsByClassName('m-ad')[1].style.display='none'; })()");
                        webView.loadUrl("javascript:(function() { document.getElementsByClassName('m-ad')[2].style.display='none'; })()");
                        webView.loadUrl("javascript:(function() { document.getElementById('upsellBox').style.display='none';})()");
                        webView.loadUrl("javascript:(function() { document.getElementsByClassName('DLExtraInfo-wrap')[0].style.display='none'; })()");
                        webView.loadUrl("javascript:(function() { document.getElementsByClassName('popsok')[0].click(); })()");
                        webView.loadUrl("javascript:(function() { document.getElementById('cookie-accept-footer').click();})()");
                        webView.loadUrl("javascript:(function() { document.getElementById('cookie-accept-footer').style.display='none';})()");
                    } catch (Exception ex) {
                    }
                    // FIRE and FIRE-3 reload a "/file/" page when it differs from typeInicial. The
                    // else-if also reloads it on typeInicial, but only while redirectCount is
                    // below 2, which is only the first load.
                    if (!endEP && (videoCode.equals("FIRE") || videoCode.equals("FIRE-3")) && url.contains("/file/") && !url.equals(typeInicial)) {
                        webView.loadUrl(url);
                    } else if (!endEP && (videoCode.equals("FIRE") || videoCode.equals("FIRE-3")) && url.contains("/file/") && redirectCount < 2) {
                        webView.loadUrl(url);
                    }
                } else if (url.contains("Redirect")) {
                    if (!endEP) {
                        if (videoCode.equals("FIRE-2") && redirectCount == 1) {
                            webView.loadUrl(typeInicial);
                        } else if (videoCode.equals("FIRE") && redirectCount <= 3) {
                            webView.loadUrl(typeInicial);
                        }
                    }

                }
            }
            // Completes the challenge path from loadCandidateUrl: once the page loads without
            // markers, the initial page is loaded a single time with the synced cookies.
            if (cookiesToLoad) {
                webView.loadUrl(typeInicial);
                cookiesToLoad = false;
            }
        }
        return isInit;
    }

    public int resolveUrlType(String url, String videoCode, String f1NixDirectUrl,
                              WebView webView, LinearLayout layoutPrincipal, int typeEP) {
        // This host list also includes "monos"; with a challenge marker present the layout is
        // shown, and the same URL then returns 0 just below.
        if (((url.contains("boom") || url.contains("tvani") || url.contains("monos") || url.contains("flv.net") || url.contains("tio")) && (url.contains("chk_jschl") || url.contains("jschl_answer")))) {
            layoutPrincipal.setVisibility(View.VISIBLE);
        }
        // videoCode is uppercased only inside this method, so remote rules and every code
        // comparison below see codes such as "F1C" even if "f1c" was passed. The URL keeps its
        // case.
        videoCode = videoCode.toUpperCase();
        // Ad and challenge URLs are classified as 0 before any rule is consulted.
        if (url.contains("popads") || url.contains("chk_jschl") || url.contains("jschl_answer")) {
            return 0;
        }
        // Remote rules from player option 18 take priority; any result of 0 or more is returned
        // before the built-in chain.
        int matchCode = matchRule(url, videoCode, 0);
        if (matchCode > -1) return matchCode;

        // The built-in chain is ordered and the first branch whose condition holds decides.
        // Several branches (F1S-AD, mediafire F1, FJK, FIRE) can fall through to the final 0 when
        // their inner checks all fail.
        if (videoCode.contains("STREAM") && url.contains("mime") && url.contains("verystream") && url.contains("mp4") && !url.contains("ads.com")) {
            return 2;
        } else if (videoCode.contains("VID") && url.contains("mp4") && url.contains("validto") && !url.contains("ads.com") && !url.contains(f1NixDirectUrl) && url.contains("videos2")) {
            return 2;
        } else if (videoCode.contains("FHD") && (url.contains("fvs.io/redirector") || url.contains("leasewebcdn.me/token"))) {
            webView.loadUrl(url);
            return 1;
        } else if (url.contains("m3u8") && url.contains("jawcloud.co")) {
            return 2;
        } else if (url.contains("m3u8") && url.contains("vidlox")) {
            return 2;
        } else if (videoCode.equals("F1A") && url.contains("content-na.drive.amazonaws") && (url.contains("download") || url.contains("share"))) {
            return 3;
        } else if (!url.contains(".gif") && videoCode.contains("F1C-ZON") && url.contains("content-na.drive.amazonaws")) {
            return 1;
        } else if ((videoCode.equals("F1C-DRIVE") || videoCode.equals("FGOD")) && url.contains("googleusercontent") && url.contains("download")) {
            return 1;
        } else if (videoCode.contains("F1S-AD")) {
            if (url.contains("zippyshare.com/v")) {
                try {
                    webView.loadUrl("javascript:(function() { document.getElementsByClassName('download')[0].click(); })()");
                    webView.loadUrl("javascript:(function() { document.getElementById('dlbutton').click(); })()");
                    webView.loadUrl("javascript:(function() { document.getElementById('dlbutton').click(); })()");
                } catch (Exception ignored) {
                }
            } else if (url.contains("zippyshare.com/d/") && (url.contains("mp4") || (typeEP == 4 && url.contains("mp3")))) {
                return 2;
            }
        } else if ((videoCode.equals("F1C") || videoCode.equals("F1C-2") || videoCode.equals("A3") || (videoCode.contains("F1S") && !videoCode.contains("F1S-MS")) || videoCode.equals("F1NIX") || videoCode.equals("FMP4")) && url.endsWith("mp4") && !url.contains("ads.com") && !url.equals(f1NixDirectUrl)) {
            if (videoCode.equals("F1S") && url.contains("mediafire")) {
                return 4;
            }
            return 2;
        } else if ((videoCode.equals("F1C") || videoCode.equals("F1C-2") || videoCode.equals("A3") || (videoCode.contains("F1S") && !videoCode.contains("F1S-MS")) || videoCode.equals("F1NIX") || videoCode.equals("FMP4")) && url.contains("googleapis.com") && url.contains(".mp4") && !url.equals(f1NixDirectUrl)) {
            return 2;
        } else if (!url.contains(".gif") && videoCode.contains("F1") && !videoCode.contains("F1S-MS") && url.contains("mediafire") && !videoCode.contains("F1B") && !videoCode.contains("ZON") && !videoCode.contains("DRIVE")) {
            if (url.contains("download") && url.contains("mp4") && !url.contains("ads.com")) {
                return 1;
            } else if (url.endsWith(".mp4")) {
                return 1;
            } else if (url.contains("mediafire.com") && url.contains("download") && !url.contains("ads.com")) {
                return 1;
            }
        } else if (videoCode.contains("FJK")) {
            if (url.contains("nance") && url.contains("mp4")) {
                return 1;
            } else if (url.contains("olive-tree") && url.contains("mp4")) {
                return 1;
            } else if (url.contains("crabapple") && url.contains("mp4")) {
                return 1;
            } else if (url.contains("fruithosted") && url.contains("mp4")) {
                return 1;
            } else if (url.endsWith("mp4") && !url.equals(f1NixDirectUrl)) {
                return 1;
            } else if (url.contains("fruithosted.net/dl/n")) {
                return 1;
            }
        } else if (videoCode.contains("F6") && url.contains("mp4upload") && url.endsWith("video.mp4")) {
            return 2;
        } else if ((videoCode.contains("FMM") || videoCode.contains("FRU")) && url.contains("xx.fbcdn.net") && url.contains(".mp4")) {
            return 1;
        } else if (videoCode.contains("FY") && url.contains("downloader.disk.yandex") && url.contains("type=video") && url.contains("mp4")) {
            // The result depends on the API level: 23 and above gives 1, older devices give 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return 1;
            } else {
                return 2;
            }
        } else if (videoCode.equals("RANDOM") && (url.contains("mp4") || url.contains("webm"))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return 1;
            } else {
                // On devices below API 23 the RANDOM media URL is also loaded into the WebView
                // before returning 2.
                webView.loadUrl(url);
                return 2;
            }
        } else if (videoCode.contains("FIRE")) {
            if (url.contains("mediafire")) {
                // URLs that look like ads, stylesheets or static assets are never classified here;
                // they only get the overlay-hiding scripts below.
                if (!url.contains("ads") && !url.contains(".css") && !url.contains("static.")) {
                    if (url.endsWith("download") && (url.endsWith(".mp4") || (typeEP == 4 && url.contains("mp3")))) {
                        if (!videoCode.equals("FIRE-3")) {
                            return 2;
                        } else {
                            if (url.contains("repair")) {
                                return 0;
                            } else if (!url.contains("repair") && url.contains("file")) {
                                return 2;
                            }
                        }
                    } else if (url.contains("download")) {
                        if (!videoCode.equals("FIRE-3")) {
                            return 2;
                        } else {
                            if (url.contains("repair")) {
                                return 0;
                            } else if (!url.contains("repair")) {
                                return 2;
                            }
                        }
                    }
                }
                // hide overlays on the mediafire page
                try {
                    webView.loadUrl("javascript:(function() { document.getElementsByClassName('m-ad')[0].style.display='none'; })()");
                    webView.loadUrl("javascript:(function() { document.getElementsByClassName('m-ad')[1].style.display='none'; })()");
                    webView.loadUrl("javascript:(function() { document.getElementsByClassName('m-ad')[2].style.display='none'; })()");
                    webView.loadUrl("javascript:(function() { document.getElementById('upsellBox').style.display='none';})()");
                    webView.loadUrl("javascript:(function() { document.getElementsByClassName('DLExtraInfo-wrap')[0].style.display='none'; })()");
                    webView.loadUrl("javascript:(function() { document.getElementsByClassName('popsok')[0].click(); })()");
                    webView.loadUrl("javascript:(function() { document.getElementById('cookie-accept-footer').click();})()");
                    webView.loadUrl("javascript:(function() { document.getElementById('cookie-accept-footer').style.display='none';})()");
                } catch (Exception ignored) {
                }
            }
        }
        return 0;
    }

    // Rules are "codes|c-text|e-text|n-text|r-result", codes separated by '*'
    private int matchRule(String url, String videoCode, int ruleSet) {
        // ruleSet 0 reads player option 18 and ruleSet 1 reads option 22; any other value means no
        // rules, so the method returns -1.
        AppPreferences appPreferences = new AppPreferences();
        String rules;
        if (ruleSet == 0) {
            rules = appPreferences.getPlayerOption(context, 18);
        } else if (ruleSet == 1) {
            rules = appPreferences.getPlayerOption(context, 22);
        } else {
            rules = "";
        }
        if (!TextUtils.isEmpty(rules)) {
            String[] ruleList = rules.split(",");
            if (ruleList.length > 0) {
                for (int r = 0; r < ruleList.length; r++) {
                    // Part 0 is either a single code or a '*'-separated list. Parts 1 to n-2 are
                    // conditions, and the last part holds the result.
                    String[] parts = ruleList[r].split("\\|");
                    if (parts.length > 0) {
                        boolean codeListed = false;
                        if (parts[0].contains("*")) {
                            String[] codes = parts[0].split("\\*");
                            for (int c = 0; c < codes.length; c++) {
                                if (videoCode.equals(codes[c])) {
                                    codeListed = true;
                                    break;
                                }
                            }
                        }
                        // Codes are compared with equals, so case and suffixes must match exactly.
                        // Rules are tried in string order and the first full match returns.
                        if (videoCode.equals(parts[0]) || codeListed) {
                            boolean matched = false;
                            // A rule with only a code and a result has no conditions, so matched
                            // stays false and it never matches. An unknown prefix counts as a
                            // failed condition.
                            for (int p = 1; p < parts.length - 1; p++) {
                                if (parts[p].startsWith("c-")) {
                                    matched = url.contains(parts[p].substring(2));
                                } else if (parts[p].startsWith("e-")) {
                                    matched = url.endsWith(parts[p].substring(2));
                                } else if (parts[p].startsWith("n-") && !url.contains(parts[p].substring(2))) {
                                    matched = true;
                                } else {
                                    matched = false;
                                }
                                if (!matched) {
                                    // The first failing condition ends this rule; later rules
                                    // are still tried.
                                    break;
                                }
                            }
                            // Example: rule "F6*FHD|c-deleted|n-premium|r-1" with code "FHD" and
                            // text containing "deleted" but not "premium" returns 1. A non-numeric
                            // result makes parseInt throw NumberFormatException, which this method
                            // does not catch.
                            if (matched && parts[parts.length - 1].contains("r-")) {
                                return Integer.parseInt(parts[parts.length - 1].substring(2));
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Only changes type 3 URLs that contain "flv.net"; every other input is returned unchanged.
     */
    public String decodeDirectUrl(String url, int type) {
        try {
            if (type == 3 && url.contains("flv.net")) {
                String[] parts = ("https://" + url.substring(url.lastIndexOf("content-na.drive.amazonaws.com")))
                        .split("&pbc");
                if (parts.length > 0) {
                    url = URLDecoder.decode(parts[0], "UTF-8");
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * The "custom" extra is always true. showPlayerMenu passes the video code as the provider,
     * while handlePlayerChoice passes the provider name. Start failures are dropped silently.
     */
    private void openExoPlayer(String url, String provider, String animeId, String nextEpisodeId) {
        try {
            Intent intent = new Intent(context, ExoPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("anime_id", animeId);
            intent.putExtra("next_episode_id", nextEpisodeId);
            intent.putExtra("provider", provider);
            intent.putExtra("custom", true);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void updateIconVisibility(String videoCode, ImageView qualityIcon, ImageView downloadIcon, ImageView secondaryIcon,
                                   int ver, ImageView optionsIcon, ImageView menuIcon, Activity activity) {
        // The quality icon is visible for F2 and A2 codes, and for F3 codes only when ver is 0;
        // every other case hides it.
        if (!videoCode.contains("F2") && !videoCode.contains("A2")) {
            if (videoCode.contains("F3") && ver == 0) {
                qualityIcon.setVisibility(View.VISIBLE);
            } else {
                qualityIcon.setVisibility(View.GONE);
            }
        } else {
            qualityIcon.setVisibility(View.VISIBLE);
        }
        // A code containing the digit "4" hides only the secondary icon and leaves the download
        // icon as it was. Otherwise the download icon is shown only for F1C, F1A and F1C-2.
        if (videoCode.contains("4")) {
            secondaryIcon.setVisibility(View.GONE);
        } else if (!videoCode.equals("F1C") && !videoCode.equals("F1A") && !videoCode.equals("F1C-2")) {
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
        }
        // Runs last so that F3 codes, hidden by the branch above, still end with the download icon
        // visible. Example: "F3" with ver 1 hides the quality icon, hides the download icon, then
        // shows it again.
        if (videoCode.contains("F3")) {
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    private String replaceTypeParam(String videoModCalidad, String n, String videoCode) {
        // F2 and A2 URLs carry the quality as "&q=NNNp". The first of 1080, 720, 480 or 360 found
        // is replaced (String.replace changes every occurrence of that exact text). A URL with no
        // "&q=" gets one appended, and one with another value stays unchanged. Example:
        // "...&q=720p" with n "480" becomes "...&q=480p".
        if (videoCode.contains("F2") || videoCode.contains("A2")) {
            if (videoModCalidad.contains("&q=")) {
                if (videoModCalidad.contains("&q=1080p")) {
                    videoModCalidad = videoModCalidad.replace("&q=1080p", "&q=" + n + "p");
                } else if (videoModCalidad.contains("&q=720p")) {
                    videoModCalidad = videoModCalidad.replace("&q=720p", "&q=" + n + "p");
                } else if (videoModCalidad.contains("&q=480p")) {
                    videoModCalidad = videoModCalidad.replace("&q=480p", "&q=" + n + "p");
                } else if (videoModCalidad.contains("&q=360p")) {
                    videoModCalidad = videoModCalidad.replace("&q=360p", "&q=" + n + "p");
                }
            } else {
                videoModCalidad = videoModCalidad + "&q=" + n + "p";
            }
        } else if (videoModCalidad.contains("&type=")) {
            if (videoModCalidad.contains("&type=0")) {
                videoModCalidad = videoModCalidad.replace("&type=0", "&type=" + n);
            } else if (videoModCalidad.contains("&type=1")) {
                videoModCalidad = videoModCalidad.replace("&type=1", "&type=" + n);
            } else if (videoModCalidad.contains("&type=2")) {
                videoModCalidad = videoModCalidad.replace("&type=2", "&type=" + n);
            } else if (videoModCalidad.contains("&type=3")) {
                videoModCalidad = videoModCalidad.replace("&type=3", "&type=" + n);
            } else if (videoModCalidad.contains("&type=4")) {
                videoModCalidad = videoModCalidad.replace("&type=4", "&type=" + n);
            }
        }
        return videoModCalidad;
    }

    /**
     * A plain VIEW intent with no type, so any app that handles the URI scheme can open it;
     * failure shows a toast.
     */
    public void openInBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "No fue posible abrir contenido en navegador web", Toast.LENGTH_LONG).show();
        }
    }

    public void showDownloadDialog(String url, String animeName, String fileName, String episode, Activity activity,
                                   String provider) {
        if (url != null) {
            String extension = "mp4";
            String downloadEpisode;
            String downloadName;
            if (url.contains(".moe/video")) {
                String[] parts = url.split("video");
                downloadEpisode = "";
                if (parts.length > 1) {
                    downloadName = parts[1].replace(".mp4", "").replace(".webm", "").replace("/", "");
                } else {
                    downloadName = fileName;
                    downloadEpisode = episode;
                }
                if (url.contains(".webm")) {
                    extension = "webm";
                }
            } else {
                downloadName = fileName;
                downloadEpisode = episode;
            }
            CharSequence[] items = {"Con Advanced Download Manager", "En memoria interna", "En SD",
                    "Desde el proveedor"};
            AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
            builder.setTitle("Forma de descarga:");
            // Copies into effectively final locals, because the click lambda below can only
            // capture effectively final variables.
            String finalName = downloadName;
            String finalEpisode = downloadEpisode;
            String finalExtension = extension;
            builder.setItems(items, (dialog, which) -> {
                VideoDownloader downloader = new VideoDownloader();
                // The items map in order: 0 opens the download app, 1 and 2 ask for storage
                // permission and then hand off to VideoDownloader, and 3 opens the URL in any
                // viewing app.
                if (which == 0) {
                    openWithAdm(url);
                } else if (which == 1) {
                    requestStoragePermission(activity);
                    downloader.downloadToInternalStorage(activity, context, animeName, url, finalName, finalEpisode, finalExtension);
                } else if (which == 2) {
                    requestStoragePermission(activity);
                    downloader.downloadToSdCard(activity, context, animeName, url, finalName, finalEpisode, finalExtension);
                } else if (which == 3) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(context,
                                "No se encontr\u00f3 aplicaci\u00f3n comptaible de tipo navegador por favor instalar uno",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.show();
        } else {
            Toast.makeText(context, "No se encontr\u00f3 url del proveedor", Toast.LENGTH_LONG).show();
        }
    }

    public String buildVideoHtml(String url, WebSettings webSettings) {
        // TextUtils.htmlEncode escapes characters such as quotes and ampersands, so the URL stays
        // inside the src attribute. The page autoplays a full-size video element.
        String html = "<html><style>html,\nbody {\n  background=\"black\"; height: 100%;\n  overflow: hidden;\n}\n* {\n  margin: 0;\n  padding: 0;\n}\n.pk_video {\n     background-color: black !important; /* or whatever you want */\n}\nvideo {\n  height: 100%;\n  width: 100%;\n}</style><body><video class=\"pk_video\" controls autoplay ><source type=\"video/mp4\" src=\""
                + TextUtils.htmlEncode(url) + "\">\n</video></body></html>";
        // Applies the same display settings as ver 0 in configureWebView and also allows images.
        // The caller still has to load the returned HTML.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        return html;
    }

    public void showPlayerChoice(String url, String provider, String animeName, String fileName, String episode,
                                 Activity activity, LinearLayout layoutPrincipal, String animeId,
                                 String nextEpisodeId, int type, String downloadExtra) {
        try {
            AppPreferences appPreferences = new AppPreferences();
            int option = appPreferences.getDefaultPlayer(context);
            // Type 3 always uses the native player, even when the stored default is -1, so no
            // dialog is shown.
            if (type == 3) {
                option = 0;
            }
            if (option == -1) {
                // The list positions 0 to 6 are the case values in handlePlayerChoice. The dialog
                // itself never yields case 7.
                CharSequence[] items = {"Reproductor Nativo", "Reproductor del proveedor (" + provider + ")", "Descargar",
                        "Con app externa", "Transmitir a T.V", "Chromecast", "Con Reproductor MX"};
                AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
                // Item 0 is only pre-checked on screen; selectedPlayer changes only when the user
                // taps an item, so it can still be -1 when a button is pressed.
                builder.setSingleChoiceItems(items, 0, (dialog, which) -> this.selectedPlayer = which);
                builder.setTitle("Elija una opci\u00f3n de las 7 :");
                builder.setNegativeButton("Solo esta vez",
                        new PlayerChoiceOnceListener(this, url, animeName, fileName, episode, activity, layoutPrincipal,
                                provider, animeId, nextEpisodeId, downloadExtra));
                // Saves the pick as the default, mapping no pick (-1) to 0, the native player, so
                // later calls skip the dialog.
                builder.setPositiveButton("Usar siempre", (dialog, which) -> {
                    int choice = this.selectedPlayer;
                    if (choice == -1) {
                        choice = 0;
                    }
                    this.selectedPlayer = choice;
                    appPreferences.setDefaultPlayer(context, choice);
                    handlePlayerChoice(this.selectedPlayer, url, animeName, fileName, episode, activity, layoutPrincipal,
                            provider, animeId, nextEpisodeId, downloadExtra);
                    dialog.cancel();
                });
                builder.show();
            } else {
                handlePlayerChoice(option, url, animeName, fileName, episode, activity, layoutPrincipal, provider,
                        animeId, nextEpisodeId, downloadExtra);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called for the "only this time" choice. selectedPlayer may still be -1 here, which
     * handlePlayerChoice treats the same as 0.
     */
    public void onSingleUseChoice(String url, String animeName, String fileName, String episode, Activity activity,
                                  LinearLayout layoutPrincipal, String provider, String animeId, String nextEpisodeId,
                                  String downloadExtra, DialogInterface dialog, int which) {
        handlePlayerChoice(selectedPlayer, url, animeName, fileName, episode, activity, layoutPrincipal, provider,
                animeId, nextEpisodeId, downloadExtra);
        dialog.cancel();
    }

    private void handlePlayerChoice(int option, String url, String animeName, String fileName, String episode,
                                    Activity activity, LinearLayout layoutPrincipal, String provider,
                                    String animeId, String nextEpisodeId, String downloadExtra) {
        // Case 1 only hides layoutPrincipal and opens nothing. Case 2 passes downloadExtra in the
        // provider position of showDownloadDialog.
        switch (option) {
            case -1:
            case 0:
                openExoPlayer(url, provider, animeId, nextEpisodeId);
                break;
            case 1:
                layoutPrincipal.setVisibility(View.INVISIBLE);
                break;
            case 2:
                showDownloadDialog(url, animeName, fileName, episode, activity, downloadExtra);
                break;
            case 3:
                openWithExternalApp(url);
                break;
            case 4:
                new AppUtils(context).openInWebVideoCast(0, url);
                break;
            case 5:
                // Without a session nothing happens. Both paths set castUrl, load the media and
                // click the route button; a null button throws and is dropped.
                try {
                    if (castSession != null) {
                        castUrl = url;
                        // If a cast session is already connected, the media is loaded and the route
                        // button is opened. Otherwise media is loaded first.
                        if (castSession.isConnected()) {
                            castSession.getPlayer().loadMediaAndPlay(buildMediaData());
                            mediaRouteButton.performClick();
                            break;
                        }
                        castSession.getPlayer().loadMediaAndPlay(buildMediaData());
                        mediaRouteButton.performClick();
                    }
                } catch (Exception e) {
                }
                break;
            case 6:
                openWithMxPlayer(url);
                break;
            case 7:
                openInBrowser(url);
                break;
            default:
                break;
        }
        // Reset after every dispatch, including the default case, so a later dialog cannot reuse a
        // stale pick.
        selectedPlayer = -1;
    }

    public void showPlayerMenu(String url, String videoCode, String episodeTitle, String animeId, String nextEpisodeId,
                               Activity activity, LinearLayout layoutPrincipal, String embedUrl) {
        // Only F3 codes get the fourth option, so index 3 can only come from that list.
        CharSequence[] items = videoCode.contains("F3")
                ? new CharSequence[]{"Reproductor Nativo", "Con app externa", "Con Reproductor MX", "Con OK"}
                : new CharSequence[]{"Reproductor Nativo", "Con app externa", "Con Reproductor MX"};
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
        builder.setTitle("Elija una opci\u00f3n:");
        builder.setItems(items, (dialog, which) -> {
            if (which == 0) {
                openExoPlayer(url, videoCode, animeId, nextEpisodeId);
            } else if (which == 1) {
                openWithExternalApp(url);
            } else if (which == 2) {
                openWithMxPlayer(url);
            } else if (which == 3) {
                openWithOk(embedUrl.replace("embed", ""));
            }
        });
        builder.show();
    }

    public String applyUserAgent(WebSettings webSettings, String videoCode, boolean forceDesktop) {
        // Returns the agent string as it was before any change, so a caller can restore it.
        String userAgentString = webSettings.getUserAgentString();
        // Because && binds tighter than ||, the desktop agent applies when the code does not
        // contain "F0" and forceDesktop is set, the code contains FHD, or the API level is 19 or
        // lower with an F1 code other than F1B.
        if (!videoCode.contains("F0")
                && (forceDesktop || videoCode.contains("FHD") || Build.VERSION.SDK_INT <= 19 && videoCode.contains("F1") && !videoCode.equals("F1B"))) {
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.111 Safari/537.36");
        }
        return userAgentString;
    }

    /**
     * The three-second wait runs on a background thread, and the view is changed only through
     * runOnUiThread. If the thread cannot be started, the layout is hidden at once.
     */
    public void hideLayoutDelayed(LinearLayout layout, Activity activity) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000L);
                    } catch (Exception e) {
                    }
                    activity.runOnUiThread(() -> layout.setVisibility(View.INVISIBLE));
                }
            }.start();
        } catch (Exception e) {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any "?mime=true" is removed before the URL is opened externally. The same unmodified URL is
     * then loaded in the WebView, cast by ver: 0 means WebView, anything else VideoEnabledWebView.
     */
    public void openUrlExternally(String url, String fallbackUrl, Object webView, WebSettings webSettings, int ver) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (url != null) {
            try {
                intent.setData(Uri.parse(url.replace("?mime=true", "")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (ver == 0) {
                    ((WebView) webView).loadUrl(url);
                } else {
                    ((VideoEnabledWebView) webView).loadUrl(url);
                }
                webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            } catch (Exception e) {
                // Used when the first start or the WebView load throws. This fallback start has no
                // try around it, so its own failure reaches the caller.
                intent.setData(Uri.parse(fallbackUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            intent.setData(Uri.parse(fallbackUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void loadVideo(Object webView, int ver, String iconVisible, String url,
                          String videoCode, LinearLayout layoutPrincipal, WebSettings webSettings,
                          Activity activity) {
        // RANDOM codes load the URL directly and resume timers, skipping the external handoff and
        // the settings step.
        if (videoCode.equals("RANDOM")) {
            if (ver == 0) {
                ((WebView) webView).loadUrl(url);
                ((WebView) webView).resumeTimers();
            } else {
                ((VideoEnabledWebView) webView).loadUrl(url);
                ((VideoEnabledWebView) webView).resumeTimers();
            }
        } else {
            // iconVisible holds a URL here. It is opened outside the app when it is non-null and
            // either the code is not F2 or A2, or it is an F2 or A2 code and the URL contains
            // "playercdn".
            if (iconVisible != null && ((iconVisible.contains("playercdn") && (videoCode.contains("F2") || videoCode.contains("A2")))||(!videoCode.contains("F2") && !videoCode.contains("A2")))) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(iconVisible.replace("?mime=true", "")));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                } catch (Exception e) {
                    loadInWebView(url, ver, webView, videoCode, layoutPrincipal, webSettings, activity);
                }
            }
            // Runs in every non-RANDOM case, whether or not the external handoff above happened.
            loadInWebView(url, ver, webView, videoCode, layoutPrincipal, webSettings, activity);
        }
    }

    private void loadInWebView(String url, int ver, Object webView, String videoCode,
                               LinearLayout layoutPrincipal, WebSettings webSettings, Activity activity) {
        // The returned previous agent is not used here; only the possible switch to the desktop
        // agent matters.
        applyUserAgent(webSettings, videoCode, false);
        // JavaScript was turned off for the page: hide the layout after a delay
        if (configureWebView(ver, webSettings, layoutPrincipal, videoCode, url, lowPriority) == 1) {
            hideLayoutDelayed(layoutPrincipal, activity);
        }
        // Settings are applied before loading so the page loads with them. Except for F0 codes,
        // the HTMLOUT script is queued right after the load call.
        if (ver == 0) {
            ((WebView) webView).loadUrl(url);
            if (!videoCode.contains("F0")) {
                ((WebView) webView).loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        } else {
            ((VideoEnabledWebView) webView).loadUrl(url);
            if (!videoCode.contains("F0")) {
                ((VideoEnabledWebView) webView).loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }
    }

    public void confirmExit(Activity activity) {
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
        // OK finishes the activity; cancel only closes the dialog.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> activity.finish());
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.setTitle("Atenci\u00f3n");
        builder.setMessage("\u00bfEst\u00e1 seguro que desea salir del v\u00eddeo?");
        builder.create().show();
    }

    public void showQualityDialog(int ver, String url, Object webView, String videoCode) {
        // F2 and A2 codes offer four "q" values; other codes offer five levels that map to
        // "&type=" numbers.
        CharSequence[] items = (videoCode.contains("F2") || videoCode.contains("A2"))
                ? new CharSequence[]{"720p ?", "480p ?", "1080p ?", "360p ?"}
                : new CharSequence[]{"720p", "480p", "360p", "240p", "144p"};
        int finalTypeCalidad = (videoCode.contains("F2") || videoCode.contains("A2")) ? 0 : 1;

        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
        builder.setTitle("Seleccione calidad:");
        builder.setItems(items, (dialog, selectedIndex) -> {
            String videoModCalidad = url;
            String typeCalidad = "";
            // Mapping for non-F2 codes: index 0 gives type 3 (720), 1 gives 2 (480), 2 gives 1
            // (360), 3 gives 0 (240), 4 gives 4 (144p). For F2 and A2, index 2 is 1080 and index 3
            // is 360. Example: "...&type=3" with "360p" picked becomes "...&type=1".
            switch (selectedIndex) {
                case 0:
                    videoModCalidad = replaceTypeParam(videoModCalidad, finalTypeCalidad == 0 ? "720" : "3", videoCode);
                    typeCalidad = "720";
                    break;
                case 1:
                    videoModCalidad = replaceTypeParam(videoModCalidad, finalTypeCalidad == 0 ? "480" : "2", videoCode);
                    typeCalidad = "480";
                    break;
                case 2:
                    videoModCalidad = replaceTypeParam(videoModCalidad, finalTypeCalidad == 0 ? "1080" : "1", videoCode);
                    typeCalidad = finalTypeCalidad == 0 ? "1080" : "360";
                    break;
                case 3:
                    videoModCalidad = replaceTypeParam(videoModCalidad, finalTypeCalidad == 0 ? "360" : "0", videoCode);
                    typeCalidad = finalTypeCalidad == 0 ? "360" : "240";
                    break;
                case 4:
                    videoModCalidad = replaceTypeParam(videoModCalidad, "4", videoCode);
                    typeCalidad = "144p";
                    break;
            }
            // The changed URL is loaded with JavaScript then turned off on that WebView's
            // settings. The toast only reports the attempted quality.
            if (ver == 0) {
                ((WebView) webView).loadUrl(videoModCalidad);
                ((WebView) webView).getSettings().setJavaScriptEnabled(false);
            } else {
                ((VideoEnabledWebView) webView).loadUrl(videoModCalidad);
                ((VideoEnabledWebView) webView).getSettings().setJavaScriptEnabled(false);
            }
            Toast toast = Toast.makeText(context, "Intentando cambio hacia calidad " + typeCalidad, Toast.LENGTH_SHORT);
            toast.show();
        });
        builder.show();
    }

    public boolean shouldSkipUrl(String url, String videoCode) {
        // Taken together, true when isAdUrl matches, or when the URL contains "t.co" but not
        // "googleapis"; for non-FHD codes the second case also requires no "trends.revcontent".
        // Each test is a plain substring match.
        if (videoCode.contains("FHD") && url.contains("t.co") && !url.contains("googleapis") || isAdUrl(url, videoCode)) {
            return true;
        }
        return !videoCode.contains("FHD") && url.contains("t.co") && !url.contains("googleapis")
                && !url.contains("trends.revcontent") || isAdUrl(url, videoCode);
    }

    public void showRemovedDialog(int type) {
        // Type 0 gives the "may have expired" message and any other value the "removed" message,
        // matching detectErrorType's 0 and 1.
        String message = type == 0
                ? "Es posible haya expirado este proveedor para el episodio o no se pudiera cargar al completo, intente dando clic en el bot\u00f3n de refrescar parte superior, si vuelve aparecer este mensaje fue removido por la due\u00f1a de contenido u otra entidad. Favor de intentar con un proveedor diferente como FJK, F1C-2, FHD, etc"
                : "Lamentablemente este contenido fue Removido por la due\u00f1a del contenido, por tienda o alguna otra entidad. Favor de intentar con un proveedor diferente como FJK, F1C-2, FHD, etcFavor de intentar con un proveedor diferente como FJK, F1C-2, FHD, etc ";
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
        builder.setTitle("Atenci\u00f3n").setMessage(message).setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
        builder.setCancelable(true).create().show();
    }

    /**
     * Returns a fixed black page with one centered white message; it takes no input and does not
     * change WebView settings.
     */
    public String buildErrorHtml() {
        return "<html><style>html,\nbody {\n  background=\"black\"; height: 100%;\n  overflow: hidden;\n}\n* {\n  margin: 0;\n  padding: 0;\n}\ndiv.container4 {\n    background=\"black\";\n    height: 10em;\n    position: relative }\ndiv.container4 p {\n    margin: 0;\n    background: black;\n    position: absolute;\n    top: 50% !important;\n    left: 50%;\n    margin-right: -50%;\n    transform: translate(-50%, -50%) }\n.texto_fail {\n     color: white !important;\n     text-align: center\n}\nvideo {\n  height: 100%;\n  width: 100%;\n}</style><body><div class=\"container4\"><p class=\"texto_fail\" >No se puede reproducir ni descargar en esta opci\u00f3n para el episodio, Favor de intentar en otra opci\u00f3n como F2,F5,etc</p></div></body></html>";
    }
}
