/*
 * Plays a video page full screen in a VideoEnabledWebView, with a FullscreenChromeClient that
 * swaps between the normal layout and a video layout. onCreate applies the dark theme and the
 * fullscreen flag and reads "video_url" and "type_video" from saved state or the intent. It then
 * wires the chrome client and its fullscreen listener, installs RapidVideoClient and loads the
 * URL. onSaveInstanceState writes the same two keys back, so a recreated activity reloads the same
 * page. A back press goes first to the chrome client, then to the web history, and only then
 * closes the activity.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.video.VideoEnabledWebView;
import aplicaciones.paleta.legionanime.video.FullscreenChromeClient;

import app.util.AppPreferences;
import app.util.AppUtils;

public class VideoActivity extends AppCompatActivity {
    private AppUtils helper;
    private Context context;
    private VideoEnabledWebView webView;
    private FullscreenChromeClient chromeClient;
    private String videoUrl;
    /**
     * Compared only against "2" in RapidVideoClient to decide whether any in-page navigation is
     * followed.
     */
    private String videoType;
    private AppPreferences settings;

    @Override
    public void onBackPressed() {
        // When the chrome client reports that it handled the press, nothing else happens.
        if (!chromeClient.handleBackPressed()) {

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // Pauses the page before leaving and releases the orientation that onResume
                // applies from preferences.
                webView.onPause();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = new AppPreferences();
        try {
            if (this.settings.isThemeDark(this)) {
                // The theme has to be set before setContentView to take effect.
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
        setContentView(R.layout.video_example);
        // Saved state takes priority over the intent extras; the keys match those written in
        // onSaveInstanceState.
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
        this.webView = findViewById(R.id.webView);

        // Initialize the fullscreen chrome client and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
        // Inflated without a parent and handed to the chrome client together with both layouts and
        // the web view.
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video,null);
        this.chromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, this.webView)
        {
            // Overridden with an empty body, so progress updates cause no action in this activity.
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }
        };
        this.chromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener()
        {
            @Override
            public void onFullscreenChanged(boolean enterFullscreen) {
                // Entering fullscreen adds the fullscreen and keep-screen-on flags. Leaving clears
                // both and makes the system UI visible again, so the screen can sleep outside
                // fullscreen playback.
                if (enterFullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(0x00000001);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
        // Set before loadUrl so fullscreen requests from the first page already reach this client.
        this.webView.setWebChromeClient(this.chromeClient);

        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // On KitKat and below, a fixed desktop browser user-agent string replaces the default one.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            this.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.111 Safari/537.36");
        }
        this.webView.setWebViewClient(new RapidVideoClient());

        // The URL comes from saved state or the intent and is loaded as given.
        this.webView.loadUrl(this.videoUrl);

        // Immersive sticky mode is used only on devices without hardware buttons, and a toast
        // explains how to bring the bars back.
        if (this.helper.hasNoHardwareButtons()){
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
            Toast.makeText(this.context, "Deslice hacia abajo para mostrar botón de regresar y otros.", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        this.context = this;
        this.helper = new AppUtils(this.context);
        this.settings = new AppPreferences();
        // Orientation is taken from preferences on every resume, so a change made elsewhere
        // applies when the user returns.
        this.helper.applyOrientation( this.settings.getOrientationScreen( this.context ), this );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // Keys must match those read in onCreate.
        outState.putString( "video_url", this.videoUrl );
        outState.putString("type_video", this.videoType);
        super.onSaveInstanceState( outState );
    }
    /**
     * Returns true for every URL, so the WebView never follows a navigation by itself. A URL is
     * loaded explicitly only when videoType is "2", the URL contains the matched embed path, and
     * it names 720p, 480p or 360p. For example, such a URL with "480p" is loaded, while the same
     * URL without a quality marker is dropped.
     */
    private class RapidVideoClient extends WebViewClient {

        //RapidVideo video
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A missing "type_video" extra leaves videoType null, which is treated as not type "2".
            if("2".equals(videoType) && url.contains("rapidvideo.com/e")){
                if (url.contains("720p") || url.contains("480p") || url.contains("360p")){//Rapidvideo
                    view.loadUrl(url);
                }
            }
            return true;
        }

    }
}
