/*
 * Shows manga websites in a WebView below a banner ad, choosing the start page from the intent's
 * "url" extra, from a saved player option, or from a built-in default. The inner WebViewClient
 * answers requests that match ad patterns or the playback helper's skip rule with empty responses.
 * It also injects element-hiding scripts after every resource and page load, and only follows
 * links whose URL contains a known manga host or currentHost. Files the page offers are saved
 * through the system DownloadManager or DownloadHelper. A receiver registered in onCreate and
 * removed in onDestroy announces completion of the download whose id is in downloadId.
 * Long-pressing an image adds a context-menu entry that queues the image for download.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class MangaActivity extends AppCompatActivity {

    WebView webView;
    private AdManager adsHelper;
    private AppPreferences prefs;
    private AppUtils toolbarHelper;
    private VideoPlaybackHelper urlFilter;
    private DownloadManager downloadManager;
    private long helperDownloadId;
    /**
     * Id of the latest download started from the WebView download listener, whether by enqueue or
     * by DownloadHelper; starts at 0. Only a completion broadcast with this id is announced, so an
     * earlier download finishing after a newer one has started passes silently.
     */
    private long downloadId;
    /**
     * First host label from extractHost, e.g. "tumangaonline"; while it is empty,
     * shouldOverrideUrlLoading allows only its fixed list of hosts.
     */
    private String currentHost = "";

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields -1, which does not match the initial 0 in
            // downloadId.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                showMessage("Descarga completada");
                Toast t = Toast.makeText(MangaActivity.this, "Descarga completada.", Toast.LENGTH_LONG);
                // Pins the toast near the top of the screen, offset 25 px across and 400 px down,
                // so it is visible above the dialog opened just before.
                t.setGravity(Gravity.TOP, 25, 400);
                t.show();
            }
        }
    };

    /**
     * Extrae el host base de una URL (ej: "livedoors" de "http://livedoors.to/")
     */
    private String extractHost(String url) {
        // Returns "" when the URL has no dot, and also when the URL is null, because the
        // NullPointerException from replace is caught below.
        String host = "";
        try {
            String cleaned = url.replace("https://", "").replace("http://", "").replace("www.", "");
            if (cleaned.contains(".")) {
                String[] parts = cleaned.split("\\.");
                host = parts[0];
                // A first label that still contains "ww", as in "ww2.site.com", is skipped in
                // favour of the second label, giving "site".
                if (host.contains("ww") && parts.length > 1) host = parts[1];
            }
        } catch (Exception ignore) {}
        return host;
    }

    /**
     * Resuelve la URL de inicio desde las opciones del usuario, o usa el fallback.
     */
    private String resolveStartUrl(String fallbackUrl) {
        String opcion = prefs.getPlayerOption(this, 24);
        if (!TextUtils.isEmpty(opcion) && opcion.contains("|")) {
            String[] parts = opcion.split("\\|");
            // With fewer than three fields or an empty third field, the fallback is returned and
            // currentHost is left unchanged. String.split drops trailing empty fields, so "a|b|"
            // also has only two.
            if (parts.length > 2 && !TextUtils.isEmpty(parts[2])) {
                fallbackUrl = parts[2];
                currentHost = extractHost(fallbackUrl);
            }
        }
        return fallbackUrl;
    }

    /**
     * Modal dialog with the title "Atención" and a single OK button that cancels it. Used by both
     * the download receiver and the download listener.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(this);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
        builder.setTitle("Atención");
        builder.setMessage(message);
        builder.create().show();
    }

    private void installProviderIfNeeded() {
        // Runs only below API 21. It asks Play services to update the security provider in the
        // background, and both callbacks ignore the result, so the screen carries on whether or
        // not the update succeeds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {}
                    @Override
                    public void onProviderInstallFailed(int i, Intent intent) {}
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private void initSettings() {
        // A stored -1 is treated as unset and replaced with 0; any other value is kept.
        int updateMode = prefs.getUpdateMode(getApplicationContext());
        if (updateMode == -1) {
            prefs.setUpdateMode(getApplicationContext(), 0);
        }
    }

    /**
     * Back steps through the WebView history first and closes the screen only when there is no
     * earlier page. The hardware back button and the toolbar Up button both use this.
     */
    private void handleBackPress() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Called from shouldInterceptRequest for every resource. Each pattern is a case-sensitive
     * substring searched anywhere in the URL, so "pixel.co" also matches "pixel.com" hosts, and
     * any URL containing ".gif", including ordinary page images, is treated as an ad.
     */
    public boolean isAdUrl(String str) {
        if (str.contains("xtremeserve")
                || str.contains("https://adqy")
                || str.contains("yandex.ru")
                || str.contains("pornperfect")
                || str.contains("popads.net")
                || str.contains("seaodads.com")
                || str.contains("seaofads.com")
                || str.contains("adnxs.com")
                || str.contains("googleadservices.com")
                || str.contains("adservice.google.com")
                || str.contains("ads.exdynsrv.com")
                || str.contains("adstera")
                || str.contains("acloudvideos.com")
                || str.contains("brazzer")
                || str.contains("adstera")
                || str.contains("acloudvideos.com")
                || str.contains("propvideo.net")
                || str.contains("videojs-contrib-ads")
                || str.contains("banner.gif")
                || str.contains(".adtng")
                || str.contains("aliente.mx")
                || str.contains(".ayads.co")
                || str.contains("asdad.xyz")
                || str.contains("cam4-static")
                || str.contains("trick.bebi")
                || str.contains("trck.bebi")
                || str.contains("video.laterxxx.com")
                || str.contains("waveaddy.co")
                || str.contains("tharbadir.co")
                || str.contains("myfastcdn.com")
                || str.contains("inabsolor.co")
                || str.contains("rtmark.net")
                || str.contains("adserver")
                || str.contains("ads.js")
                || str.contains("taboola.co")
                || str.contains("spolecznosci.net")
                || str.contains("googleads")
                || str.contains("googlesyndication")
                || str.contains("axads.co")
                || str.contains("otnolatrnup.com")
                || str.contains("passeura.com")
                || str.contains("amung.us")
                || str.contains("otnolatrnup.co")
                || str.contains("adsterra")
                || str.contains("googletagmanager.co")
                || str.contains("securepubads")
                || str.contains("pubmatic.co")
                || str.contains("districtm.io")
                || str.contains("openx.net")
                || str.contains("doubleclick.net")
                || str.contains("steepto.com")
                || str.contains("js/prebid")
                || str.contains("goodlife.co")
                || str.contains("exdynsrv.co")
                || str.contains("pixel.co")
                || str.contains(".gif")
                || str.contains("cloudimages.co")
                || str.contains("pwds.co")) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any page loads, because onPageFinished calls
        // CookieSyncManager.getInstance(), which throws if no instance was created.
        CookieSyncManager.createInstance(getBaseContext());
        setContentView(R.layout.activity_manga);

        // toolbarHelper has to exist before setupToolbar, which uses it to set the title.
        toolbarHelper = new AppUtils(this);
        setupToolbar();
        adsHelper = new AdManager(this);
        // prefs must be created before the start URL is resolved and before the dark-theme check,
        // both of which read it.
        prefs = new AppPreferences();
        urlFilter = new VideoPlaybackHelper(this);

        AdView mAdView = findViewById(R.id.adView);
        RelativeLayout nativeAd = findViewById(R.id.inmobi_container);
        adsHelper.initAds(mAdView, nativeAd);

        webView = findViewById(R.id.webview);
        // Registering the WebView makes a long press call onCreateContextMenu, which offers image
        // downloads.
        registerForContextMenu(webView);
        RelativeLayout webLayout = findViewById(R.id.rl_content_main);

        Bundle args = getIntent().getExtras();
        // Used when the intent has no "url" extra and source 3 is enabled.
        String url = "https://mangalibre.com/";

        // A "url" extra always wins and also sets currentHost. Otherwise, with source 3 disabled,
        // the option-24 URL is used, or the tumangaonline fallback. A null extras bundle and a
        // bundle without "url" take the same path.
        if (args != null) {
            if (args.containsKey("url")) {
                url = getIntent().getStringExtra("url");
                currentHost = extractHost(url);
            } else if (!prefs.isSourceEnabled(this, 3)) {
                url = resolveStartUrl("http://tumangaonline.uno");
            }
        } else if (!prefs.isSourceEnabled(this, 3)) {
            url = resolveStartUrl("http://tumangaonline.uno");
        }

        webView.loadUrl(url);

        // Receives every download-completion broadcast on the device; onReceive filters them by
        // downloadId. The receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(downloadReceiver, intentFilter);

        // Pages may not open popup windows by script. JavaScript itself stays on, and the hideAds
        // scripts need it.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new AdHidingWebViewClient());

        // The listener receives the URL, user agent, content disposition, MIME type and content
        // length, in that order.
        webView.setDownloadListener(
                (str, str2, str3, str4, j) -> {
                    DownloadManager downloadManager2;
                    // On API 23 and above, both storage permissions must already be granted.
                    // Otherwise it asks for them and returns, so the user has to start the
                    // download again once access is allowed.
                    if (Build.VERSION.SDK_INT >= 23) {
                        boolean z = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
                        boolean z2 = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0;
                        if (!z || !z2) {
                            Toast.makeText(this, "Es necesario autorizar permisos de almacenamiento en configuraciones > aplicaciones > legión anime > permisos.", Toast.LENGTH_LONG).show();
                            requestStoragePermissions();
                            return;
                        }
                    }
                    // Acts as a flag: 0 means the request built below is enqueued; 8 means
                    // DownloadHelper already started the download, so the enqueue is skipped.
                    int i = 0;
                    Toast.makeText(this, "Iniciando proceso de descarga.", Toast.LENGTH_LONG).show();
                    showMessage("Iniciando proceso de descarga, Revisa tu administrador de carga.");
                    StorageInfo storageInfo = new StorageInfo();
                    // An empty mount-point result sends the file to the public Downloads folder;
                    // anything else leads to the secondary-storage branches.
                    String sdCardPath = storageInfo.readMountPoints();
                    // Only http and https URLs pass; any other scheme is refused here, after the
                    // start messages have already been shown.
                    if (!URLUtil.isNetworkUrl(str)) {
                        Toast.makeText(this, "No se puede descargar este archivo.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(str));
                    request.setMimeType(str4);
                    // Sends the WebView's cookies for this URL and the page's user agent, so the
                    // server sees the same session that offered the file.
                    request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(str));
                    request.addRequestHeader("User-Agent", str2);
                    request.setDescription("Descargando Archivo..");
                    // guessFileName derives the name from the content disposition, URL and MIME
                    // type; the same call names the saved file below.
                    request.setTitle(URLUtil.guessFileName(str, str3, str4));
                    request.allowScanningByMediaScanner();
                    // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED: the notification shows while
                    // downloading and stays after completion.
                    request.setNotificationVisibility(1);
                    if (TextUtils.isEmpty(sdCardPath)) {
                        Toast.makeText(this, "Archivo se guardará en carpeta Downloads o Descargas", Toast.LENGTH_LONG).show();
                        request.setDestinationInExternalPublicDir(
                                android.os.Environment.DIRECTORY_DOWNLOADS,
                                URLUtil.guessFileName(str, str3, str4));
                    } else {
                        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(this, null);
                        // A mount point was found but there is at most one app files directory, so
                        // DownloadHelper handles the download and the request built above is not
                        // used.
                        if (externalFilesDirs == null || externalFilesDirs.length <= 1) {
                            if (downloadManager == null) {
                                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            }
                            // Both ids take the helper's id, so the completion receiver recognises
                            // this download too.
                            downloadId = helperDownloadId = DownloadHelper.startDownload(this, str, str4);
                            i = 8;
                        } else {
                            // Index 1 is the app's files directory on the first secondary storage
                            // volume.
                            File file = externalFilesDirs[1];
                            String file2 = externalFilesDirs[1].toString();
                            String substring = file2.substring(file2.indexOf("/"), file2.indexOf("/", file2.indexOf("/", file2.indexOf("/") + 1) + 1) + 1);
                            new File(substring);
                            Toast.makeText(this, "Video se guardará en SD " + file2, Toast.LENGTH_LONG).show();
                            // The file is written into that secondary directory under the guessed
                            // name.
                            request.setDestinationUri(Uri.withAppendedPath(
                                    Uri.fromFile(externalFilesDirs[1]),
                                    URLUtil.guessFileName(str, str3, str4)));
                        }
                    }
                    // The request is enqueued only when DownloadHelper was not used. If
                    // DOWNLOAD_SERVICE is unavailable, nothing is queued and downloadId keeps its
                    // old value.
                    if (i == 0 && (downloadManager2 = (DownloadManager) getSystemService(DOWNLOAD_SERVICE)) != null) {
                        downloadId = downloadManager2.enqueue(request);
                    }
                    Toast.makeText(this, "Descargando archivo", Toast.LENGTH_LONG).show();
                });

        adsHelper.applyTopMargin(webView, 5, false);
        installProviderIfNeeded();

        // A return of 1 shows the third-party warning dialog; any other value shows only a short
        // toast.
        if (prefs.consumeFirstTimeFlag(this, 8) == 1) {
            DialogHelper dialogHelper = new DialogHelper(this);
            dialogHelper.showThirdPartyWarning();
        } else {
            Toast.makeText(this, "Contenido generado y promovido por entidad tercera", Toast.LENGTH_SHORT).show();
        }

        try {
            // Dark styling depends only on the start URL, so fandom pages opened later keep the
            // dark look. Any exception here is swallowed, so theming problems do not stop the
            // screen from opening.
            if (prefs.isThemeDark(this) && !url.contains("fandom")) {
                webLayout.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                webView.setBackgroundColor(getResources().getColor(R.color.colorBlack));

                // Forced dark page rendering is applied only when the installed WebView supports
                // it.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBlack));
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // 5 is IMAGE_TYPE and 8 is SRC_IMAGE_ANCHOR_TYPE, so the menu appears for plain images and
        // for images inside links.
        if (hitTestResult.getType() == 5 || hitTestResult.getType() == 8) {
            contextMenu.setHeaderTitle("Descargar");
            contextMenu.add(0, 1, 0, "Guardar - Descargar Imagen")
                    .setOnMenuItemClickListener(menuItem -> {
                        // For these hit types, the extra is the image's source URL.
                        String extra = hitTestResult.getExtra();
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean z = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
                            boolean z2 = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0;
                            if (!z || !z2) {
                                Toast.makeText(this, "Es necesario autorizar permisos de almacenamiento en configuraciones > aplicaciones > legión anime > permisos.", Toast.LENGTH_LONG).show();
                                requestStoragePermissions();
                                return false;
                            }
                        }
                        if (URLUtil.isValidUrl(extra)) {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(extra));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(1);
                            // Every image is saved under the fixed name "imagen", with no
                            // extension.
                            request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "imagen");
                            ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                            // The download is only queued here. Its id is not stored in
                            // downloadId, so the completion receiver never announces it.
                            Toast.makeText(this, "Imagen Descargada Exitosamente.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, "Lo sentimos.. no fue posible descargar.", Toast.LENGTH_LONG).show();
                        }
                        // Returning false leaves the click unconsumed, so normal menu handling
                        // still runs.
                        return false;
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_manga, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Catches the IllegalArgumentException thrown when the receiver is not registered, for
            // example when onCreate failed before registering it.
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up goes back in the web history instead of leaving at once; the exit item always closes
        // the screen.
        if (menuItem.getItemId() == android.R.id.home) {
            handleBackPress();
        }
        if (menuItem.getItemId() == R.id.exit) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (i != 1) {
            return;
        }
        int i2 = 0;
        for (int i3 = 0; i3 < strArr.length; i3++) {
            if (iArr[i3] == -1) {
                i2++;
            }
        }
    }

    public boolean requestStoragePermissions() {
        // On API 23 and above, the permission dialog is asynchronous, so it returns false and
        // callers abort; request code 2 is used. Below 23, it runs initSettings and returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(this, new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"}, 2);
            Toast.makeText(this, "Cuando autorice vuelva a oprimir el botón", Toast.LENGTH_LONG).show();
            return false;
        }
        initSettings();
        return true;
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarHelper.setToolbarTitle(toolbar, 14);
        try {
            // Errors from installing the action bar are swallowed; the Up arrow is then enabled
            // only if an action bar exists.
            setSupportActionBar(toolbar);
        } catch (Exception ignore) {
        }
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Ad handling works on two levels: matching requests are answered with empty bodies, and
     * scripts hide page elements after every load event.
     */
    private class AdHidingWebViewClient extends WebViewClient {
        public void hideAds(WebView webView, String url) {
            // Each script is a separate javascript: load, so a missing element only throws inside
            // that one script and the rest still run. One call issues 75 loads: 40 in this loop,
            // 15 single scripts and 20 in the second loop.
            for (int i = 0; i < 20; i++) {
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ads-large')[" + i + "].style.display='none'; })()");
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ads')[" + i + "].style.display='none'; })()");
            }
            webView.loadUrl("javascript:(function() { document.querySelector('.fb').style.visibility='hidden'; })()");
            webView.loadUrl("javascript:(function() { document.querySelector('.twitter').style.visibility='hidden'; })()");
            webView.loadUrl("javascript:(function() { document.querySelector('.google').style.visibility='hidden'; })()");
            webView.loadUrl("javascript:(function() { Array.prototype.forEach.call(document.querySelectorAll('.adsbygoogle'), function(e) { e.style.display='none'; }); })()");
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('mgbox')[0].style.display='none'; })()");
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('mgbox')[1].style.display='none'; })()");
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('mgbox')[2].style.display='none'; })()");
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('mgbox')[3].style.display='none'; })()");
            webView.loadUrl("javascript:(function() { Array.prototype.forEach.call(document.querySelectorAll('[id*=\"ScriptRoot\"]'), function(e) { e.style.display='none'; }); })()");
            webView.loadUrl("javascript:(function() { document.querySelector('[id*=\"MarketGid\"]').style.visibility='none'; })()");
            webView.loadUrl("javascript:(function() { document.getElementById('ni-overlay').style.display='none'; })()");
            webView.loadUrl("javascript:(function() { Array.prototype.forEach.call(document.querySelectorAll('.mgbox'), function(e) { e.style.display='none'; }); })()");
            webView.loadUrl("javascript:(function() { Array.prototype.forEach.call(document.querySelectorAll('.ads'), function(e) { e.style.display='none'; }); })()");
            webView.loadUrl("javascript:(function() { Array.prototype.forEach.call(document.querySelectorAll('.ads-large'), function(e) { e.style.display='none'; }); })()");
            webView.loadUrl("javascript:(function() { Array.prototype.forEach.call(document.querySelectorAll('[class*=\"MarketGid\"]'), function(e) { e.style.display='none'; }); })()");
            for (int i = 0; i < 10; i++) {
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ads-large')[" + i + "].style.visibility='none'; })()");
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ads')[" + i + "].style.visibility='none'; })()");
            }
        }

        @Override
        public void onLoadResource(WebView webView, String str) {
            // Runs on every resource load as well as on page completion, so the scripts are
            // reapplied while the page is still assembling.
            hideAds(webView, str);
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            // Saves the WebView's cookies after each finished page, then hides elements again.
            CookieSyncManager.getInstance().sync();
            hideAds(webView, str);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String str, String str2) {
            // Only the error description is shown in a toast; the WebView still shows its own
            // error page.
            Toast.makeText(MangaActivity.this, "Oh no! " + str, Toast.LENGTH_SHORT).show();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
            // Called on a WebView background thread, not the UI thread. A matching resource gets
            // an empty text/plain body, so the page receives nothing in its place.
            if (isAdUrl(str)) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            // Requests that the playback helper flags for the "manga" category are answered with
            // an empty body in the same way.
            if (urlFilter.shouldSkipUrl(str, "manga")) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            return super.shouldInterceptRequest(webView, str);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            if (str.endsWith(".mp4") || str.contains("youtube.com")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(str), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.getContext().startActivity(intent);
                return true;
            }
            // Permitir navegar dentro de los sitios conocidos y el host actual
            if (str.contains("mangalibre") || str.contains("lectortmo") || str.contains("leomanga")
                    || str.contains("tumangaonline") || str.contains("tmofans") || str.contains("fandom")
                    || str.contains("mangaxd.net") || str.contains("mangas.in") || str.contains("inmanga.com")
                    || (!TextUtils.isEmpty(currentHost) && str.contains(currentHost))) {
                // An allowed URL is loaded explicitly in the same WebView.
                webView.loadUrl(str);
            }
            // Returning true for every URL means the WebView never navigates on its own, so a
            // click on a link that is not allowed does nothing.
            return true;
        }
    }
}
