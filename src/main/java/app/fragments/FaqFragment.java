/*
 * Shows the FAQ page in a video-capable WebView when the device is online, and falls back to the
 * static FAQ text otherwise. All setup happens in onCreateView. It locks the screen to portrait
 * and gives the web view a client that opens .mp4 links in an outside player and loads all other
 * links itself. It also installs a FullscreenChromeClient whose listener toggles the window's
 * fullscreen and keep-screen-on flags. The page address comes from preferences, and the dark theme
 * can force dark rendering on the page.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.video.FullscreenChromeClient;
import aplicaciones.paleta.legionanime.video.VideoEnabledWebView;

import app.util.AdManager;
import app.util.AppPreferences;
import app.util.NetworkChecker;

public class FaqFragment extends Fragment {

    private View rootView;
    private Context context;

    private LinearLayout ll_faq_text;
    private TextView tv_faq;

    private FullscreenChromeClient fullscreenChromeClient;
    private VideoEnabledWebView videoEnabledWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        rootView = view;


        context = getContext();

        tv_faq = view.findViewById(R.id.tv_faq);
        ll_faq_text = view.findViewById(R.id.ll_faq_text);

        String faq = tv_faq.getText().toString();
        tv_faq.setText(faq);

        // Locks the host activity to portrait; getActivity() must be non-null at this point.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        RelativeLayout separationLayout = view.findViewById(R.id.rl_separation);

        AdManager adManager = new AdManager(context);
        adManager.applyTopMargin(separationLayout, 4, false);

        videoEnabledWebView = view.findViewById(R.id.webview);

        NetworkChecker connectivityHelper = new NetworkChecker();

        // Connectivity is checked once; the choice between web view and text is not revisited if
        // the network changes.
        if(connectivityHelper.isConnected(context)) {
            videoEnabledWebView.setHorizontalScrollBarEnabled(false);
            videoEnabledWebView.getSettings().setJavaScriptEnabled(true);

            // The no-gesture playback setting is applied only on API 17 and up.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                videoEnabledWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            videoEnabledWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Each finished page is shown from the top.
                    videoEnabledWebView.scrollTo(0, 0);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both branches return true, so the WebView never follows a link on its own. A
                    // URL ending in .mp4 goes to an outside video app in a new task; a link like
                    // clip.mp4?x=1 does not end with .mp4 and so loads in the page instead.
                    if (url.endsWith(".mp4")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse(url), "video/*");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(i);
                        return true;
                    } else {
                        view.loadUrl(url);
                        view.scrollTo(0, 0);
                    }

                    return true;
                }
            });


            // Initialize the chrome client that handles fullscreen video
            View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
            ViewGroup videoLayout = view.findViewById(R.id.videoLayout);
            View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
            // The empty onProgressChanged override means load progress is not acted on here.
            fullscreenChromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, videoEnabledWebView)
            {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                }
            };
            fullscreenChromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
                @Override
                public void onFullscreenChanged(boolean fullscreen) {

                    // Entering fullscreen sets the fullscreen and keep-screen-on flags and hides
                    // the status bar; leaving clears both flags with a mask and shows it again, so
                    // each branch undoes the other.
                    if (fullscreen) {
                        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                        getActivity().getWindow().setAttributes(attrs);
                        //noinspection all
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                    } else {
                        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        getActivity().getWindow().setAttributes(attrs);
                        //noinspection all
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
                    }
                }
            });
            videoEnabledWebView.setWebChromeClient(fullscreenChromeClient);
            videoEnabledWebView.getSettings().setPluginState(WebSettings.PluginState.ON);


            final AppPreferences settingsHelper = new AppPreferences();
            // The address read here is also what the dark-theme check below inspects.
            String urlFAQ = settingsHelper.getApiUrl(context, 3);

            // Older Android versions load a fixed plain HTTP page
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                urlFAQ = "http://faq.example/";
            }

            videoEnabledWebView.loadUrl(urlFAQ);
            videoEnabledWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            videoEnabledWebView.getSettings().setBuiltInZoomControls(false);

            try {
                boolean isDarkTheme = settingsHelper.isThemeDark(context);

                // Dark styling is skipped for URLs containing the excluded substring, which leaves
                // those pages in their own colors. Force dark applies only where the WebView
                // supports it, and the navigation bar is recolored only on API 21 and up. Any
                // error is swallowed so that the page still shows.
                if (isDarkTheme && !urlFAQ.contains("fandom")) {
                    separationLayout.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                    videoEnabledWebView.setBackgroundColor(getResources().getColor(R.color.colorBlack));

                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        WebSettingsCompat.setForceDark(videoEnabledWebView.getSettings(),
                                WebSettingsCompat.FORCE_DARK_ON);
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(context,
                                R.color.colorBlack));
                    }
                }
            } catch (Exception ignore) {}


            // Online, the web view replaces the text; offline it is the reverse, and no page is
            // loaded.
            tv_faq.setVisibility(View.GONE);
            ll_faq_text.setVisibility(View.GONE);
            videoEnabledWebView.setVisibility(View.VISIBLE);
        } else {
            videoEnabledWebView.setVisibility(View.GONE);
            tv_faq.setVisibility(View.VISIBLE);
            ll_faq_text.setVisibility(View.VISIBLE);
        }


        return view;
    }
}
