/*
 * Full-screen WebView player for the URL in video_url, taken from saved state when the activity is
 * recreated and from the intent otherwise. It applies the optional dark theme, the stored screen
 * orientation and, on devices without hardware buttons, immersive mode. A JavaScript bridge named
 * HTMLOUT receives the page's html after each page load and when button1 is pressed. A touch
 * listener watches for double taps, which show the system UI for three seconds before hiding it
 * again.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;
import app.util.AppUtils;

public class PruebaVideoActivity extends AppCompatActivity {
    private Context context;
    private String videoUrl, videoType;
    private WebView webView;
    private AppUtils videoHelper;
    private  AppPreferences  preferences;

    @Override
    public void onBackPressed() {
        // Pausing the WebView stops playback before leaving, and the orientation lock is released
        // so the previous screen is not forced into this one.
        webView.onPause();
        //Liberando la orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onBackPressed();
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new AppPreferences();
        try{
            // The theme must be set before setContentView below for the inflated views to use it;
            // any exception here is swallowed and the default theme stays.
            if (preferences.isThemeDark(this)) {
                setTheme(R.style.AppTheme_NoActionBarMyThemeBlackSanguine);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBlack));
                }
            }
        }catch(Exception e){

        }

        // The fullscreen flag is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_webvideo_dos);
        //Obtenemos el link
        // Check whether we're recreating a previously destroyed instance
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            videoUrl = savedInstanceState.getString("video_url");
            // Saved state takes priority over the intent, so a recreated screen reloads the same
            // URL; these keys must match onSaveInstanceState.
            videoType = savedInstanceState.getString("type_video");
        } else {
            Intent intent = getIntent();
            videoUrl = intent.getStringExtra("video_url");
            videoType = intent.getStringExtra("type_video");
        }

        context = this;
        videoHelper = new AppUtils(context);
        preferences = new AppPreferences();
        // Orientation comes from the stored preference and is applied again in onResume.
        videoHelper.applyOrientation(preferences.getOrientationScreen(context),this);
        webView = findViewById(R.id.webview);
        //WebSettings
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A fully transparent background so only the page content shows over the window.
        webView.setBackgroundColor(0x00000000);
        webView.loadUrl(videoUrl);

        // Add a new interface that will handle the HTML.
        webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
        //Evitar abrir una pestana al hacer click en volumen.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);


        webView.setOnTouchListener(touchListener);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url){
                // After each page finishes, the html element's inner HTML is wrapped in head tags
                // and passed to processHTML.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from following any link the page tries to open,
                // so the loaded page stays in place.
                return true;
            }
        });

        //Pedimos que el usuario de click en toolbar
        if (videoHelper.hasNoHardwareButtons())
        {
            // Tells the user how to reveal the controls, since the bars are hidden right after.
            Toast.makeText(context, "Deslice hacia abajo o haga doble click para mostrar botón de regresar y otros.", Toast.LENGTH_LONG).show();
            // From API 19 the sticky immersive flag keeps the bars hidden again after a swipe
            // reveals them; older versions get only the hide flags.
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

        }

        Button button1 = findViewById(R.id.button1);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Prueba para obtener html
                webView.addJavascriptInterface(new PruebaVideoActivity.HtmlBridge(), "HTMLOUT");
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Helpers are rebuilt and the orientation is applied again, so a preference changed
        // elsewhere takes effect when the user returns.
        context = this;
        videoHelper = new AppUtils(context);
        preferences = new AppPreferences();
        videoHelper.applyOrientation(preferences.getOrientationScreen(context),this);
    }

    // invoked when the activity may be temporarily destroyed, save the instance state here
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the same keys that onCreate reads back.
        savedInstanceState.putString("video_url", videoUrl);
        savedInstanceState.putString("type_video", videoType);
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Created lazily on the first touch, then reused for later touches.
     */
    private GestureDetector gestureDetector = null;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Set doubleTap detector
            if (gestureDetector == null)
            {
                gestureDetector = new GestureDetector(PruebaVideoActivity.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        // Only when there are no hardware buttons and canToggleSystemUi allows it:
                        // switches to system UI mode 0, then back to mode 1 after 3000 ms.
                        if (videoHelper.hasNoHardwareButtons() && videoHelper.canToggleSystemUi(PruebaVideoActivity.this)){
                            videoHelper.setSystemUiMode(PruebaVideoActivity.this, 0);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoHelper.setSystemUiMode(PruebaVideoActivity.this, 1);
                                }

                            }, 3000);
                        }
                        return true;
                    }


                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Single taps are left unhandled.
                        return false;
                    }
                });
            }


            //Handling double click
            gestureDetector.onTouchEvent(event);
            // Returning false lets the WebView still receive every touch, so the page's own
            // controls keep working while double taps are watched.
            return false;
        }
    };
    public class HtmlBridge{
        @JavascriptInterface
        public void processHTML(String html) {
        }
    }

}
