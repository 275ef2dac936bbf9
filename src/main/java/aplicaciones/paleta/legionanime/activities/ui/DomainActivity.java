/*
 * Opens a web page picked from a stored server list in a WebView, blocks ad requests, hides ad
 * elements and passes recognized video links to a separate player activity. onCreate reads the
 * "option" extra, turns it into a start URL with loadServerUrl, derives the site label with
 * extractDomain and installs DomainWebViewClient. That client keeps navigation on the site's own
 * URLs and checks every loaded resource against a set of video-host patterns. Files the page
 * offers go through a download listener that checks storage permissions, picks a destination and
 * queues the transfer with DownloadManager. A receiver registered in onCreate and removed in
 * onDestroy announces when the tracked download id finishes.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.video.VideoPlaybackHelper;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.security.ProviderInstaller;

import app.dialog.DialogHelper;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.AdManager;
import app.util.StorageInfo;
import app.util.DialogFactory;
import app.util.DownloadHelper;

import java.io.ByteArrayInputStream;
import java.io.File;

public class DomainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate. The client callbacks, goBackOrFinish and the context menu all use it
     * without a null check, so none of them may run before onCreate.
     */
    WebView webView;
    private static final int MY_PERMISSION_REQUEST_STORAGE = 1;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult. Results
     * carrying any other code are ignored.
     */
    private static final int REQUEST_WRITE_STORAGE = 2;
    private AppUtils toolbarHelper;
    private AdManager adsLoader;
    private VideoPlaybackHelper playbackHelper;
    private AppPreferences prefsHelper;
    /**
     * currentServer and currentVideoUrl are always set together in onLoadResource, just before
     * launchPlayer. currentVideoUrl is what the player receives as "video_url".
     */
    String currentServer;
    private String currentVideoUrl;
    /**
     * Site label taken from the start URL. shouldOverrideUrlLoading and onLoadResource test URLs
     * against it with a plain substring check, so it must be set before the first page loads.
     */
    private String domain = "";
    private DownloadManager downloadManager;
    /**
     * Written only on the DownloadHelper path, and copied into downloadId so the completion
     * receiver can match it.
     */
    private long pendingDownloadId;
    /**
     * Id of the most recent download started from this screen. Only a completion with this id is
     * announced, so starting a second download stops the first one's completion from being
     * announced.
     */
    private long downloadId;
    private WebSettings webSettings;
    @Override
    public void onBackPressed() {goBackOrFinish();}

    /**
     * Gets every DOWNLOAD_COMPLETE broadcast in the system. A broadcast without the id extra reads
     * as -1, and any id other than downloadId is ignored.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                showAlert("Descarga completada");
                Toast toast = Toast.makeText(DomainActivity.this,"Descarga completada.", Toast.LENGTH_LONG);toast.setGravity(Gravity.TOP, 25, 400);toast.show();
            }
        }
    };

    private String extractDomain(String url) {
        String temp;
        String domain = "";
        try {
            temp = url.replace("https://", "");
            temp = temp.replace("http://", "");
            temp = temp.replace("www.","");
            temp = temp.replace("m.anime","anime");
            if(temp.contains(".")) {
                String[] urlParts = temp.split("\\.");
                domain = urlParts[0];
                if(domain.contains("ww")&& urlParts.length>1) {domain = urlParts[1];}
            }
        } catch (Exception ignored) {}
        return domain;
    }

    /**
     * Shows a modal dialog whose single OK button cancels it. It runs on the main thread: the
     * receiver and the download listener both call it from platform callbacks there.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(this);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
        builder.setTitle("Atención");
        builder.setMessage(message);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only below API 21, asks Play services to update the security provider in the background.
     * Success, failure and exceptions are all ignored, so the page loads either way.
     */
    private void installSecurityProvider() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                    @Override public void onProviderInstalled() {}
                    @Override public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {}
                });
            } catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * A stored update mode of -1 means none has been set, so it becomes 0. Any value already
     * stored is left unchanged.
     */
    private void initDefaultPrefs(){
        int actual = prefsHelper.getUpdateMode(getApplicationContext());
        if(actual ==-1){
            prefsHelper.setUpdateMode(getApplicationContext(),0);
        }
    }

    /**
     * Used by both the back key and the toolbar home button: it steps back through WebView history
     * when it can and otherwise closes the activity.
     */
    private void goBackOrFinish() {if (webView.canGoBack()) webView.goBack(); else finish();}

    /**
     * Matches by case-sensitive substring anywhere in the URL, not by host. Broad patterns such as
     * ".gif" or "ads.js" therefore block any URL whose path contains them. shouldInterceptRequest
     * calls this for every request the page makes.
     */
    public boolean isAdUrl(String url) {
        return url.contains("xtremeserve") || url.contains("https://adqy") || url.contains("yandex.ru") || url.contains("pornperfect") || url.contains("popads.net") ||
                url.contains("seaodads.com") || url.contains("seaofads.com")||  url.contains("adnxs.com") || url.contains("googleadservices.com") ||
                url.contains("adservice.google.com") || url.contains("ads.exdynsrv.com")|| url.contains("adstera")|| url.contains("acloudvideos.com") ||
                url.contains("brazzer")|| url.contains("adstera")|| url.contains("acloudvideos.com") ||
                url.contains("propvideo.net") || url.contains("videojs-contrib-ads") || url.contains("banner.gif") ||
                url.contains(".adtng") || url.contains("aliente.mx") || url.contains(".ayads.co")
                || url.contains("asdad.xyz") || url.contains("cam4-static") || url.contains("trick.bebi")
                || url.contains("trck.bebi") || url.contains("video.laterxxx.com") || url.contains("waveaddy.co")
                || url.contains("tharbadir.co") || url.contains("myfastcdn.com") || url.contains("inabsolor.co")
                || url.contains("rtmark.net") || url.contains("adserver") || url.contains("ads.js")|| url.contains("taboola.co")
                || url.contains("spolecznosci.net") || url.contains("googleads")|| url.contains("googlesyndication")
                || url.contains("axads.co")|| url.contains("otnolatrnup.com")   || url.contains("passeura.com")
                || url.contains("amung.us") || url.contains("otnolatrnup.co") || url.contains("adsterra")|| url.contains("googletagmanager.co")
                || url.contains("securepubads") || url.contains("pubmatic.co") || url.contains("districtm.io")
                || url.contains("openx.net")|| url.contains("doubleclick.net") || url.contains("steepto.com")
                || url.contains("js/prebid") || url.contains("goodlife.co") || url.contains("exdynsrv.co")
                || url.contains("pixel.co") || url.contains(".gif") || url.contains("cloudimages.co")
                ||url.contains("pwds.co");
    }

    /**
     * One instance serves the whole activity. lastPlayedUrl remembers the last URL sent to the
     * player, so repeated loads of the same video URL launch it only once, while a different URL
     * launches it again.
     */
    private class DomainWebViewClient extends WebViewClient {
        private boolean playerLaunched=false;
        private String lastPlayedUrl ="";
        /**
         * Shows an interstitial ad, then starts ProWebViewActivity with currentVideoUrl, the host
         * label in "player" and fixed placeholder titles and zero ids. The caller must set
         * currentVideoUrl first.
         */
        private void launchPlayer(String playerType){
            adsLoader.showInterstitial(0);
            Intent intent = new Intent(DomainActivity.this, ProWebViewActivity.class);
            intent.putExtra("video_url", String.valueOf(currentVideoUrl));intent.putExtra("type_video", String.valueOf(1));intent.putExtra("anime", "anime Himitsu");intent.putExtra("episode", "episodio Himitsu");
            intent.putExtra("anime_id", String.valueOf(0));intent.putExtra("episode_id", String.valueOf(0));intent.putExtra("next_episode_id", String.valueOf(0));intent.putExtra("player", playerType);intent.putExtra("sorry", 0);
            startActivity(intent);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Runs for each subresource as it loads, so ad hiding is retried many times while the
            // page builds up.
            hideAds(view,url);
            // Resources whose URL contains "assets" or an image, font or script extension are
            // skipped. Note that ".js" also matches ".json".
            if(url.contains("assets")  || url.contains(".jpg") || url.contains(".wof") || url.contains(".gif") || url.contains(".svg") || url.contains(".js") ){}
            else if(!url.contains(domain)) {
                // This first test is a separate if, not part of the else-if chain. A URL that
                // matches it is still checked against every pattern below.
                if(url.contains("googleapis") && url.contains(".mp4")){
                    currentServer ="F1C";currentVideoUrl =url;playerLaunched=false; if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F1C");playerLaunched=true;}
                }if(url.contains("upstream.to/embed") && url.contains(".html")) {
                    currentServer ="FSTREAM";currentVideoUrl =url;playerLaunched=false; if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("FSTREAM");playerLaunched=true;}
                }else if(url.contains("vidoza.net/embed") && url.contains(".html")){
                    currentServer ="A3";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("A3");playerLaunched=true;}
                }else if(url.contains("cloud9.to/embed") || url.contains("seriesultra.net/player/video/") || url.contains("jetload.net/e/")||url.contains("gounlimited.to/embed") ){
                    currentServer ="FYUP";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("FYUP");playerLaunched=true;}
                }else if(url.contains("mega.nz/embed#") || url.contains("mega.nz/embed") && url.contains("#") ){
                    currentServer ="F0";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F0");playerLaunched=true;}
                }else if(url.contains("yourupload.com/embed")){
                    currentServer ="FYUP";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("FYUP");playerLaunched=true;}
                }else if(url.contains("fvs.io/redir")){
                    currentServer ="FHD-EMBED";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("FHD-EMBED");playerLaunched=true;}
                }else if(url.contains("clipwatching.com/embed") && url.contains(".html")){
                    currentServer ="F1S-CLIP";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F1S-CLIP");playerLaunched=true;}
                }else if(url.contains("uqload.com/embed") && url.contains(".html")){
                    currentServer ="FSTREAM";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("FSTREAM");playerLaunched=true;}
                }else if(url.contains("videobin.co/embed") && url.contains(".html")){
                    currentServer ="F1S-BIN";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F1S-BIN");playerLaunched=true;}
                }else if(url.contains("sendvid")){
                    // Here the "/embed/" segment is removed before the URL is stored and compared.
                    // For example, ".../embed/abc" becomes ".../abc", and that rewritten form is
                    // what lastPlayedUrl remembers.
                    String current = url.replace("/embed/","/");currentServer ="F1S-VID";currentVideoUrl =current;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(current)){lastPlayedUrl =current;launchPlayer("F1S-VID");playerLaunched=true;}
                } else if(url.contains("mp4upload.com/embed") && url.contains(".html")) {
                    currentServer ="F6";currentVideoUrl =url;playerLaunched=false; if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F6");playerLaunched=true;}
                }else if(url.contains("ok.ru/video")){
                    currentServer ="F3";currentVideoUrl =url;playerLaunched=false; if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F3");playerLaunched=true;}
                }else if(url.contains("content-na.drive.amazonaws.com/cdproxy/templink")){
                    currentServer ="F1S";currentVideoUrl =url;playerLaunched=false; if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F1S");playerLaunched=true;}
                }else if(url.contains("content-na.drive.amazonaws") && (url.contains("download")|| url.contains("share"))){
                    currentServer ="F1A";currentVideoUrl =url;playerLaunched=false; if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F1A");playerLaunched=true;}
                }
            }else {
                // Resources on the site itself are checked against only two patterns: an "encrypt"
                // marker with "azaku", and an mp4 mobile page.
                if(url.contains("azaku") && url.contains("encrypt")){
                    currentServer ="F1C";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F1C");playerLaunched=true;}
                }else if(url.contains("movil") && url.contains("ver-apple.php") && url.contains("mp4")){
                    currentServer ="F1S";currentVideoUrl =url;playerLaunched=false;if(!playerLaunched && !lastPlayedUrl.equals(url)){lastPlayedUrl =url;launchPlayer("F1S");playerLaunched=true;}
                }
            }

        }

        /**
         * CookieSyncManager.getInstance works only after createInstance in onCreate. Ads are
         * hidden again because elements added while loading may still be visible.
         */
        @Override public void onPageFinished(WebView view, String url) {CookieSyncManager.getInstance().sync(); hideAds(view,url);}
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {Toast.makeText(DomainActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();}

        /**
         * WebView calls this on a background thread, so it must not touch views. isAdUrl and
         * playbackHelper are only read here.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Blocked requests get an empty text/plain body, so the page sees a successful
            // response with no content rather than a network error.
            if(isAdUrl(url)) return new WebResourceResponse("text/plain", "utf-8",new ByteArrayInputStream("".getBytes()));
            // URLs that playbackHelper flags for the "manga" context are blanked the same way as
            // ads.
            if (playbackHelper.shouldSkipUrl(url, "manga")) {
                return new WebResourceResponse("text/plain", "utf-8",new ByteArrayInputStream("".getBytes()));
            }
            // Any request not blocked above goes through the normal WebView fetch.
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Always returns true, so WebView never follows a link by itself. Pages change only
         * through the explicit loadUrl calls below, and any other link does nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ((url.endsWith(".mp4") || url.contains("youtube.com"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW);intent.setDataAndType(Uri.parse(url), "video/*");intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);view.getContext().startActivity(intent);return true;
            }
            else if(!TextUtils.isEmpty(domain) && url.contains(domain)|| !TextUtils.isEmpty(domain) && url.contains(domain)&& url.contains("_jschl")){
                if(!domain.contains("espace.tv")){view.loadUrl(url);}
                else if(domain.contains("espace.tv") && !url.contains("key") && !url.contains("scrHeight") && !url.contains("scrWidth")){view.loadUrl(url);}
            }
            return true;
        }
        /**
         * Injects each rule as its own javascript: URL. A rule whose element is missing throws
         * only inside its own snippet, so the rules after it still run. The indexed loops reach
         * only the first 20 and 10 elements of a class, while the querySelectorAll rules cover
         * every match.
         */
        public void hideAds(WebView view, String url) {
            for (int i =0; i< 20; i++){
                view.loadUrl("javascript:(function() { " +"document.getElementsByClassName('ads-large')["+i+"].style.display='none'; })()");
                view.loadUrl("javascript:(function() { " +"document.getElementsByClassName('ads')["+i+"].style.display='none'; })()");
            }
            view.loadUrl("javascript:(function() { " +"document.querySelector('.fb').style.visibility='hidden'; })()");
            view.loadUrl("javascript:(function() { " +"document.querySelector('.twitter').style.visibility='hidden'; })()");
            view.loadUrl("javascript:(function() { " +"document.querySelector('.google').style.visibility='hidden'; })()");
            view.loadUrl("javascript:(function() { " +"document.querySelectorAll('.adsbygoogle').forEach(function(e){e.style.display='none';}); })()");
            view.loadUrl("javascript:(function() { " +"document.getElementsByClassName('mgbox')[0].style.display='none'; })()");
            view.loadUrl("javascript:(function() { " +"document.getElementsByClassName('mgbox')[1].style.display='none'; })()");
            view.loadUrl("javascript:(function() { " +"document.getElementsByClassName('mgbox')[2].style.display='none'; })()");
            view.loadUrl("javascript:(function() { " +"document.getElementsByClassName('mgbox')[3].style.display='none'; })()");
            view.loadUrl("javascript:(function() { " +"document.querySelectorAll('[id*=\"ScriptRoot\"]').forEach(function(e){e.style.display='none';}); })()");
            view.loadUrl("javascript:(function() { " +"document.querySelector('[id*=\"MarketGid\"]').style.visibility='none'; })()");
            view.loadUrl("javascript:(function() { " +"document.getElementById('ni-overlay').style.display='none'; })()");
            view.loadUrl("javascript:(function() { " +"document.querySelectorAll('.mgbox').forEach(function(e){e.style.display='none';}); })()");
            view.loadUrl("javascript:(function() { " +"document.querySelectorAll('.ads').forEach(function(e){e.style.display='none';}); })()");
            view.loadUrl("javascript:(function() { " +"document.querySelectorAll('.ads-large').forEach(function(e){e.style.display='none';}); })()");
            view.loadUrl("javascript:(function() { " +"document.querySelectorAll('[class*=\"MarketGid\"]').forEach(function(e){e.style.display='none';}); })()");
            for (int i =0; i< 10; i++){
                view.loadUrl("javascript:(function() { " +"document.getElementsByClassName('ads-large')["+i+"].style.visibility='none'; })()");
                view.loadUrl("javascript:(function() { " +"document.getElementsByClassName('ads')["+i+"].style.visibility='none'; })()");
            }
        }
    }

    /**
     * Before API 23, permissions are granted at install, so it stores default preferences and
     * returns true. From API 23 on it only starts the request, which finishes later in
     * onRequestPermissionsResult, and returns false, telling the user to press the button again.
     */
    public boolean requestStoragePermission() {boolean permiso = false; if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ActivityCompat.requestPermissions(DomainActivity.this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        Toast.makeText(DomainActivity.this,"Cuando autorice vuelva a oprimir el botón", Toast.LENGTH_LONG).show();
    }else {initDefaultPrefs();permiso = true;}
        return permiso;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // createInstance must come before any CookieSyncManager.getInstance call, such as the one
        // in onPageFinished.
        super.onCreate(savedInstanceState);CookieSyncManager.createInstance(getBaseContext());
        setContentView(R.layout.activity_domain);
        // toolbarHelper is built before setupToolbar because setupToolbar uses it to set the
        // title.
        toolbarHelper = new AppUtils(this);setupToolbar();adsLoader = new AdManager(this);prefsHelper = new AppPreferences();playbackHelper = new VideoPlaybackHelper(this);
        adsLoader.initAds((AdView)findViewById(R.id.adView),(RelativeLayout)findViewById(R.id.inmobi_container));
        webView=findViewById(R.id.webview);prefsHelper.isAvoidDoubleSound(this);registerForContextMenu(webView);
        RelativeLayout relativeLayout=findViewById(R.id.rl_content_main);
        Bundle bundle = getIntent().getExtras(); String url="";
        // Without an "option" extra, url stays "". The domain is then "" and loadServerUrl is
        // never called.
        if(bundle !=null && bundle.containsKey("option")) url=loadServerUrl(getIntent().getIntExtra("option", 0));
        domain = extractDomain(url);webView.loadUrl(url);playbackHelper.connectCast();
        // Paired with the unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);

        // JavaScript must be enabled for the javascript: rules in hideAds to run. Blocking
        // automatic window opening stops pop-ups from scripts.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false); webView.getSettings().setJavaScriptEnabled(true); webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new DomainWebViewClient());
        webSettings = webView.getSettings(); webSettings.getUserAgentString();

        // Runs when the page offers a file. On API 23 and above, both storage permissions must
        // already be granted. Otherwise this download is abandoned after the permission request,
        // and the user has to tap the link again.
        webView.setDownloadListener((url1, userAgent, contentDisposition, mimetype, contentLength) -> {
            boolean downloading = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED ||ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this,"Es necesario autorizar permisos de almacenamiento en configuraciones > aplicaciones > legión anime > permisos.",Toast.LENGTH_LONG).show();
                requestStoragePermission();
            } else {
                String path;
                Toast.makeText(this, "Iniciando proceso de descarga.", Toast.LENGTH_LONG).show();
                showAlert("Iniciando proceso de descarga, Revisa tu administrador de carga.");
                StorageInfo storage = new StorageInfo();
                // An empty mount-point result sends the file to the public Downloads folder. A
                // non-empty result tries a second storage volume.
                path = storage.readMountPoints();
                // false means the request built below is queued at the end. The single-volume path
                // sets it back to true because DownloadHelper starts that download itself.
                downloading = false;
                // isNetworkUrl accepts only http and https, so links such as data: or blob: stop
                // here with a toast.
                if (!URLUtil.isNetworkUrl(url1)) {
                    Toast.makeText(this, "No se puede descargar este archivo.", Toast.LENGTH_LONG).show();
                    return;
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url1));
                request.setMimeType(mimetype);
                // The page's cookies and user agent are sent along so the server sees the same
                // session as the WebView.
                String cookies = CookieManager.getInstance().getCookie(url1);
                request.addRequestHeader("cookie", cookies);request.addRequestHeader("User-Agent", userAgent);request.setDescription("Descargando Archivo..");request.setTitle(URLUtil.guessFileName(url1, contentDisposition, mimetype));request.allowScanningByMediaScanner();request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(this, "Archivo se guardará en carpeta Downloads o Descargas", Toast.LENGTH_LONG).show();
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url1, contentDisposition, mimetype));
                }else{
                    File[] storagePaths = ContextCompat.getExternalFilesDirs(this, null);
                    // Index 1 of getExternalFilesDirs is the second storage volume, used only when
                    // more than one is present.
                    if (storagePaths != null && storagePaths.length>1) {
                        File dirPath = storagePaths[1];
                        String folderPath = storagePaths[1].toString();
                        int firstIndex = folderPath.indexOf("/");
                        // Finds the third slash. For "/storage/ABCD-1234/Android/...", firstIndex
                        // is 0, the second slash is at 8, lastIndex is 18, and pathCortado is
                        // "/storage/ABCD-1234/".
                        int lastIndex = folderPath.indexOf("/", folderPath.indexOf("/", firstIndex + 1) + 1);
                        String pathCortado = folderPath.substring(firstIndex, lastIndex + 1);
                        File dir = new File(pathCortado);
                        Toast.makeText(this, "Video se guardará en SD " + folderPath, Toast.LENGTH_LONG).show();
                        // Saves into this app's own files folder on that second volume, named by
                        // guessFileName.
                        request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(storagePaths[1]), URLUtil.guessFileName(url1, contentDisposition, mimetype)));
                    }else {
                        // With only one volume, DownloadHelper starts the download itself and its
                        // id goes into downloadId so the receiver can match it. The request built
                        // above is not queued.
                        if (this.downloadManager == null) this.downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);this.pendingDownloadId = DownloadHelper.startDownload(this,url1,mimetype);this.downloadId=this.pendingDownloadId;downloading = true;
                    }
                }
                if(!downloading){
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    if (downloadManager !=null) {
                        // The queued id is kept so the completion receiver can announce this
                        // download.
                        this.downloadId=downloadManager.enqueue(request);
                        }
                }
                Toast.makeText(this, "Descargando archivo", Toast.LENGTH_LONG).show();
            }
        });

        adsLoader.applyTopMargin(webView,5,false);installSecurityProvider();

        // A return value of 1 shows the full third-party warning dialog. Any other value shows
        // only a short toast.
        int acceptElapsed = prefsHelper.consumeFirstTimeFlag(this,8);
        if(acceptElapsed ==1){ new DialogHelper(DomainActivity.this).showThirdPartyWarning(); }
        else Toast.makeText(this, "Contenido generado y promovido por entidad tercera", Toast.LENGTH_SHORT).show();

        try {
            // Dark styling is applied unless the start URL contains "fandom". Any exception while
            // theming is swallowed, so screen setup is never aborted.
            if(prefsHelper.isThemeDark(this) && !url.contains("fandom")){
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                webView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                // Force-dark page rendering is set only where the WebView build supports it.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)){WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);}
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBlack));}
            }
        } catch (Exception ignored){}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final WebView.HitTestResult webViewHitTestResult = webView.getHitTestResult();
        // The menu is offered only when the long-pressed item is an image or a linked image.
        // getExtra then holds the image URL.
        if (webViewHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                webViewHitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle("Descargar");
            menu.add(0, 1, 0, "Guardar - Descargar Imagen").setOnMenuItemClickListener(item -> {
                String DownloadImageURL = webViewHitTestResult.getExtra();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED ||ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this,"Es necesario autorizar permisos de almacenamiento en configuraciones > aplicaciones > legión anime > permisos.",Toast.LENGTH_LONG).show();
                    requestStoragePermission();
                } else {
                    if (URLUtil.isValidUrl(DownloadImageURL)) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DownloadImageURL));
                        request.allowScanningByMediaScanner();request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        // Every image is saved to the public Downloads folder under the fixed name
                        // "imagen".
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "imagen");
                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);downloadManager.enqueue(request);
                        // The toast is shown as soon as the download is queued, not when it
                        // finishes.
                        Toast.makeText(this, "Imagen Descargada Exitosamente.", Toast.LENGTH_LONG).show();
                    } else Toast.makeText(this, "Lo sentimos.. no fue posible descargar.", Toast.LENGTH_LONG).show();
                }
                // Returning false lets the normal menu-item handling continue after this listener.
                return false;
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {super.onCreateOptionsMenu(menu);getMenuInflater().inflate(R.menu.menu_manga, menu);return true;}

    @Override protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // That case is caught, so closing the screen never fails on it.
        super.onDestroy(); try { unregisterReceiver(downloadReceiver);} catch (IllegalArgumentException e)  {e.printStackTrace();}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back in WebView history or closes the screen, and exit always closes it. Both
        // then still pass through to the superclass handler.
        if (item.getItemId() == android.R.id.home) { goBackOrFinish(); }; if (item.getItemId() == R.id.exit) { finish();}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // Counts denied permissions. Default preferences are stored only when none were
            // denied. An interrupted request arrives with empty arrays, which counts as zero
            // denied.
            int denied = 0;
            for (int i=0;i<permissions.length;i++) {
                if (grantResults[i]==PackageManager.PERMISSION_DENIED) {
                    denied++;
                }
            }
            if (denied == 0) initDefaultPrefs();
        }
    }

    public void setupToolbar(){
        Toolbar toolbarTop = findViewById(R.id.toolbar);
        toolbarHelper.setToolbarTitle(toolbarTop, 17);
        // Each step has its own try block, so a failure in one leaves the screen without an up
        // arrow but does not stop the other step or the activity.
        try {setSupportActionBar(toolbarTop);}catch (Exception ignored){}
        try { if (getSupportActionBar() != null){getSupportActionBar().setDisplayHomeAsUpEnabled(true); }}catch (Exception ignored){ }
    }

    // The stored option is "prefix|url1,url2,..." with each url written reversed.
    private String loadServerUrl(int index) {
        // The index comes from the "option" extra and selects one entry after the first "|", which
        // is then reversed. For example, an entry "cba" gives "abc". Text after a second "|" is
        // ignored, and an index past the last entry throws ArrayIndexOutOfBoundsException.
        String currentUrl, result = prefsHelper.getPlayerOption(this, 25);
        if (!TextUtils.isEmpty(result)&& result.contains("|")) {
            String[] resultParts = result.split("\\|");
            if (resultParts.length >= 2) {
                String[] players = resultParts[1].split(",");
                StringBuffer target = new StringBuffer(players[index]);
                currentUrl = target.reverse().toString();
                return currentUrl;
            }
        }
       // A missing, empty or separator-less preference gives an empty URL, which leaves the domain
       // empty.
       return "";
    }

}
