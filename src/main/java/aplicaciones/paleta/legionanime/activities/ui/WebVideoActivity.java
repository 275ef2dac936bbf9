/*
 * Shows a video page in a plain WebView with JavaScript on, blocks every link navigation, and
 * turns page downloads into DownloadManager requests. onCreate applies the dark theme and the
 * fullscreen flag, reads the URL and type from saved state or the intent, applies orientation from
 * preferences, then sets up the WebView, a no-navigation client, a download listener and a touch
 * listener. The download listener first checks storage permissions and then picks a destination.
 * That is the public Downloads folder when StorageInfo reports nothing, the second app-specific
 * external files directory when one exists, or DownloadHelper otherwise. On devices without
 * hardware buttons, a double tap changes the system UI mode and switches it back three seconds
 * later.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.StorageInfo;
import app.util.DownloadHelper;

import java.io.File;

public class WebVideoActivity extends AppCompatActivity{
    private AppUtils helper;
    private Context context;
    private WebView webView;
    private String videoUrl;
    private String videoType;
    private AppPreferences settings;
    /**
     * These four fields are written only on the DownloadHelper branch of the download listener.
     */
    private DownloadManager downloadManager;
    private String mimeType;
    private long downloadId;
    private String downloadUrl;
    // ----------------------------------------------------------------------------------
    // init default preferences
    // ----------------------------------------------------------------------------------
    private void initDefaults() {

        // A stored update mode of -1 is replaced by 0. This runs only from checkStoragePermission
        // on devices below Android M.
        if (this.settings.getUpdateMode(this.getApplicationContext()) == -1) {
            this.settings.setUpdateMode(this.getApplicationContext(), 0);
        }
    }

    // ----------------------------------------------------------------------------------
    // check for storage permission
    // ----------------------------------------------------------------------------------
    public boolean checkStoragePermission() {
        //from 6+ must request the permission
        boolean success = false;
        // From Android M on, both storage permissions are requested with code 2 and false is
        // returned at once, because the grant arrives later through a callback; the user must
        // press download again. Below M, permissions are granted at install, so the method returns
        // true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            Toast.makeText(this.context, "Cuando autorice vuelva a oprimir el botón", Toast.LENGTH_LONG).show();
        } else {
            this.initDefaults();
            success = true;
        }
        return success;
    }

    @Override
    public void onBackPressed() {
        // Pauses the page and clears the requested orientation before the activity closes.
        this.webView.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onBackPressed();

    }

    @SuppressLint({"JavascriptInterface", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = new AppPreferences();
        try {
            if (this.settings.isThemeDark(this)) {
                setTheme(R.style.AppTheme_NoActionBarMyThemeBlackSanguine); //tema negro
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.colorBlack)); //footer color
                }
            }
        }catch (Exception ea){

        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_webvideo);
        // Saved state takes priority over the intent extras; the keys match onSaveInstanceState.
        if ( savedInstanceState != null ){
            this.videoUrl = savedInstanceState.getString( "video_url" );
            this.videoType = savedInstanceState.getString("type_video");
        }else {
            Intent mIntent = getIntent();
            this.videoUrl = mIntent.getStringExtra("video_url");
            this.videoType = mIntent.getStringExtra("type_video");
        }
        this.context = this;
        this.helper = new AppUtils(this.context);
        this.settings = new AppPreferences();
        // Orientation is applied here and again in every onResume.
        this.helper.applyOrientation( this.settings.getOrientationScreen( this.context ), this );
        this.webView = findViewById(R.id.webview);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setSupportZoom(false);
        // JavaScript is needed for the player page; links are still blocked by the client set
        // below.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            this.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.111 Safari/537.36");
        }
        //remover background
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.loadUrl(this.videoUrl);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        try {
            // The touchListener field is initialised when the activity is constructed, so it is
            // already non-null here.
            this.webView.setOnTouchListener(this.touchListener);
        }catch (Exception et){

        }
        // Returning true for every URL keeps the WebView on the loaded page when the page tries to
        // navigate.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
            }
        });
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType, long contentLength) {

                //check if permission are accepted
                if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)) {
                    Toast.makeText(context, "Iniciando proceso de descarga.", Toast.LENGTH_LONG).show();
                    boolean manualDownload = false;
                    StorageInfo info2 = new StorageInfo();
                    // An empty result from readMountPoints sends the file to the public Downloads
                    // folder; otherwise the external files directories decide the destination.
                    String dir = info2.readMountPoints();
                    // Only http and https URLs pass isNetworkUrl; anything else ends the download
                    // before a request is built.
                    if (!URLUtil.isNetworkUrl(url)) {
                        Toast.makeText(context, "No se puede descargar este archivo.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimeType);
                    // The page's cookies and user agent go with the request, so the server sees
                    // the same session as the WebView.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    // The file name is guessed from the URL, Content-Disposition and MIME type;
                    // the same guess names the destination file below.
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    //direcciones de descarga
                    if (TextUtils.isEmpty(dir)) {
                        Toast.makeText(context, "Video se guardará en carpeta Downloads o Descargas", Toast.LENGTH_LONG).show();
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                    } else {
                        File[] uris = ContextCompat.getExternalFilesDirs(context, null);
                        // getExternalFilesDirs lists primary storage first and secondary volumes
                        // after it, so with more than one entry the file goes to uris[1].
                        if (uris != null && uris.length > 1) {
                            File sdFAT32Path = uris[1];
                            String direccion = uris[1].toString();
                            // Keeps the prefix up to the third slash: for
                            // "/storage/ABCD-1234/Android/data/..." the slashes sit at 0, 8 and
                            // 18, giving "/storage/ABCD-1234/".
                            int index = direccion.indexOf("/");
                            int index2 = direccion.indexOf("/", index + 1);
                            int index3 = direccion.indexOf("/", index2 + 1);
                            String direccionFinal = direccion.substring(index, index3 + 1);
                            File newFile = new File(direccionFinal);
                            Toast.makeText(context, "Video se guardará en SD " + direccion, Toast.LENGTH_LONG).show();
                            // The destination is uris[1] with the guessed file name appended.
                            request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(uris[1]), URLUtil.guessFileName(url, contentDisposition, mimeType)));
                        } else {
                            // With a single external directory, the download goes to
                            // DownloadHelper instead. The URL, MIME type and returned id are
                            // recorded, and manualDownload stops the request from also being
                            // enqueued.
                            if (downloadManager == null)
                                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                            downloadUrl = url;
                            WebVideoActivity.this.mimeType = mimeType;

                            downloadId = DownloadHelper.startDownload(context, url, mimeType);
                            manualDownload = true;
                        }
                    }

                    // The system DownloadManager enqueues the request only when DownloadHelper was
                    // not used; the id from enqueue is not kept.
                    if (!manualDownload) {
                        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        if (manager != null) {
                            manager.enqueue(request); //download the file
                        }
                    }
                    // Shown on both the enqueue and DownloadHelper paths.
                    Toast.makeText(context, "Descargando archivo", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(context, "Es necesario autorizar permisos de almacenamiento en configuraciones > aplicaciones > legión anime > permisos.", Toast.LENGTH_LONG).show();
                    // Asks for the permissions again; the user then has to restart the download.
                    checkStoragePermission();
                }
            }

        });

        if (helper.hasNoHardwareButtons()){
            Toast.makeText(this.context, "Deslice hacia abajo o haga doble click para mostrar botón de regresar y otros.", Toast.LENGTH_LONG).show();
            // IMMERSIVE_STICKY exists only from KitKat on, so older versions get the same flags
            // without it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide navigation bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // Hide the status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                // Set the content to appear under the system bars so that the
                                // content doesn't resize when the system bars hide and show.
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                // Hide navigation bar
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                // Hide the status bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }
        }
    }

    // what happens on the callback
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2, the one checkStoragePermission sends, takes no action, which is why the
        // user is asked to press download again after granting.
        switch (requestCode) {
            case 1:
                int num1 = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        num1++;
                    }
                }
                break;
            case 2:
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        this.context = this;
        this.helper = new AppUtils(this.context);
        this.settings = new AppPreferences();
        this.helper.applyOrientation( this.settings.getOrientationScreen( this.context ), this );
    }
    @Override
    public void onSaveInstanceState( Bundle outState ) {
        outState.putString( "video_url", this.videoUrl );
        outState.putString("type_video", this.videoType);
        super.onSaveInstanceState( outState );
    }

    /**
     * Created lazily on the first touch and reused for every later one.
     */
    private GestureDetector gestureDetector = null;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(WebVideoActivity.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Single taps are not consumed, so they reach the page.
                        return false;
                    }
                    @Override public boolean onDoubleTapEvent(MotionEvent e) {
                        //just verify if the screen is already in fullscreen
                        if (helper.hasNoHardwareButtons()&&helper.canToggleSystemUi(WebVideoActivity.this)) {
                            helper.setSystemUiMode(WebVideoActivity.this,0);
                            // A Handler created here on the UI thread posts the delayed call back
                            // onto the same thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    helper.setSystemUiMode(WebVideoActivity.this,1);
                                }
                            }, 3000);
                            //try to hide again after 3 seconds
                        }
                        return true;
                    }
                });
            }
            gestureDetector.onTouchEvent(event);
            // Returns false so the WebView still gets every touch; the detector only watches the
            // events.
            return false;
        }
    };
}
