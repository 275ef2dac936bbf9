/*
 * Shows a web page inside a fragment, where the "section" argument picks both the layout and the
 * starting address: 0 is a news site, 11 a store page, and any other value a login page that
 * redirects to a dashboard. A WebViewClient keeps link navigation inside the view, sends .mp4
 * links to an external video app, and after login clears history once before reloading the
 * starting address. A FullscreenChromeClient swaps the page for the video layout, and its listener
 * toggles the window's full-screen and keep-awake flags. A Back key release is posted as a Handler
 * message that steps back in the WebView.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.video.VideoEnabledWebView;
import aplicaciones.paleta.legionanime.video.FullscreenChromeClient;

import com.google.android.gms.security.ProviderInstaller;

import app.dialog.DialogHelper;
import app.util.AppPreferences;
import app.util.AdManager;

/**
 * Si section contiene 0, mostrar noticias de coanime.net; 11 la tienda y de lo contrario el inicio de sesión
 */

public class NewsWebFragment extends Fragment {
    private View rootView;
    private VideoEnabledWebView webView;
    private FullscreenChromeClient chromeClient;
    private Context context;
    /**
     * Read from the "section" argument in onCreate; 0 selects the news layout and URL, 11 the
     * store URL, any other value the login URL, and any value above 0 also adds a top margin.
     */
    private int section = 0;
    /**
     * Starting address set in onCreateView; onPageFinished reloads it after the login landing
     * page, and shouldOverrideUrlLoading compares links against it.
     */
    private String url = "";
    /**
     * Becomes true once the login landing page has been handled, so the history clear and reload
     * in onPageFinished run only once per fragment instance.
     */
    private boolean pageLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps section, url and pageLoaded across configuration changes
        // instead of creating a new fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // With no arguments, section stays 0 and the fragment shows the news page.
        if (getArguments() != null) section = getArguments().getInt("section");
    }

    //Al recibir mensaje volver atrás en el WebView
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Only code 1 is handled; the key listener posts it when Back is released and the WebView
        // has history.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    goBack();
            }
        }
    };

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Section 0 uses the news layout and every other section shares the generic web layout;
        // both must contain wv_news, nonVideoLayout and videoLayout.
        View rootView = inflater.inflate((section == 0) ?
                R.layout.fragment_news : R.layout.fragment_other_web, container, false);
        context = getContext();
        final AppPreferences prefs = new AppPreferences();
        if (section == 0) {
            // Only in the news section: a return value of 1 shows the thanks dialog, and any other
            // value shows the short attribution toast instead.
            if (prefs.consumeFirstTimeFlag(context, 0) == 1) {
                new DialogHelper(context).showSpecialThanks();
            } else
                Toast.makeText(context, "Contenido generado y promovido por coanime.net",
                        Toast.LENGTH_SHORT).show();
        }
        // Example: section 0 gives the news root, 11 the store page, and any other value such as
        // 12 gives the login page with a dashboard redirect.
        url = (section == 0 ? "https://coanime.net/" : (section == 11 ?
                "https://animeportal.example/tienda" : "https://animeportal.example/login?redirect=dashboard"));
        // Runs before the first load; only below API 21 does it try to install a newer security
        // provider, asynchronously.
        installSecurityProvider();
        //Inicializar WebView
        this.rootView = rootView;
        // The layout must declare wv_news as a VideoEnabledWebView, or this cast throws.
        webView = (VideoEnabledWebView)
                rootView.findViewById(R.id.wv_news);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 17) {
            // Lets media play without a tap, guarded because the setting only exists from API 17.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        //Asignar tema oscuro si se reconoce la configuración
        try {
            // Force dark applies only when the app theme is dark and the WebView reports support;
            // any exception is swallowed so the page still loads.
            if (prefs.isThemeDark(context) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
        } catch (Exception ignored) {
        }
        webView.setWebViewClient(new WebViewClient() {
            // Empty override, so resource loads are not observed.
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The first time a finished page contains both markers, history is cleared so Back
                // cannot reach the login pages, the cache is cleared unless the cloud preference
                // is set, and the starting url is loaded.
                if (url.contains("animeportal") && url.contains("/home#_=_")) {
                    if (!pageLoaded) {
                        webView.clearHistory();//Omitir historial
                        if (!prefs.isCloud(context))
                            webView.clearCache(true);
                        pageLoaded = true;
                        view.loadUrl(NewsWebFragment.this.url);
                    }
                }
                // Every finished page, redirected or not, is shown from the top.
                webView.scrollTo(0, 0); //Retornar en la parte superior
            }

            // For section 12, a link equal to url with "/foro" removed plus "/home" is replaced by
            // url itself. Links ending in .mp4 go to an external video app in a new task; every
            // other link loads in this WebView and is scrolled to the top, and returning true
            // stops the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //Página principal
                if (section == 12 && url.equals(NewsWebFragment.this.url.replace("/foro", "") + "/home"))
                    url = NewsWebFragment.this.url;
                //Video mp4, abrir otra app
                if (url.endsWith(".mp4")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    return true;
                }
                //Forzar retornar a la parte superior
                view.loadUrl(url);
                view.scrollTo(0, 0);
                return true;
            }
        });
        View nonVideoLayout = rootView.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = rootView.findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        chromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            // Progress updates are ignored.
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        // Entering full screen hides the status bar, keeps the screen on and dims the system bars;
        // leaving clears both flags and restores normal system UI. getActivity() must be non-null
        // whenever this fires.
        chromeClient.setFullscreenListener(isFullscreen -> {
            if (isFullscreen) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        });
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.loadUrl(url);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        // Returning true for ACTION_MOVE consumes drags before the WebView sees them, while taps
        // and other actions still pass through.
        webView.setOnTouchListener((v, event) -> {
            return event.getAction() == MotionEvent.ACTION_MOVE; //Omitir acciones de deslizamiento
        });
        webView.setOnKeyListener((v, keyCode, event) -> {
            // Only the release of Back is handled, and only when there is history; otherwise false
            // lets Back be handled elsewhere.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && webView.canGoBack()) {
                    //Volver atrás
                    handler.sendEmptyMessage(1);
                    return true;
                }
            }
            return false;
        });
        // Only sections above 0 get the top margin on the non-video layout; section 0 keeps its
        // layout as inflated.
        if (this.section > 0) {           //Aplicar margen superior
            AdManager admobHelper = new AdManager(context);
            admobHelper.applyTopMargin(nonVideoLayout, 4, false);
        }
        return rootView;
    }

    //Intentar reparar configuración Tls1.2 moderna
    private void installSecurityProvider() {
        // Errors are printed rather than thrown, so pages still load without the services library;
        // both listener callbacks are empty, so the install result is not acted on.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                    }

                    @Override
                    public void onProviderInstallFailed(int i, Intent intent) {
                    }
                });
            } catch (Exception e) {
                //No se tiene acceso a Google Play service
                e.printStackTrace();
            }
        }
    }
    //Volver atrás en WebView
    private void goBack() {
        // Reached only through the handler message, after the key listener has checked canGoBack.
        webView.goBack();
    }

}
