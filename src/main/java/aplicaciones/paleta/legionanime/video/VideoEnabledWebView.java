package aplicaciones.paleta.legionanime.video;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView that tells its FullscreenChromeClient when the page's full-screen video has ended, so the
 * page comes back without pressing back.
 */
public class VideoEnabledWebView extends WebView {
    private FullscreenChromeClient chromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
        addBridge();
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBridge();
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addBridge();
    }

    private void addBridge() {
        addJavascriptInterface(new VideoEndBridge(), "_VideoEnabledWebView");
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client instanceof FullscreenChromeClient ? (FullscreenChromeClient) client : null;
        super.setWebChromeClient(client);
    }

    /**
     * Called when a video goes full screen: the page reports the end of its video to the bridge.
     */
    void watchVideoEnd() {
        if (getSettings().getJavaScriptEnabled()) {
            loadUrl("javascript:(function() { var v = document.getElementsByTagName('video')[0]; if (v) v.addEventListener('ended', function() { _VideoEnabledWebView.notifyVideoEnd(); }); })()");
        }
    }

    class VideoEndBridge {
        @JavascriptInterface
        public void notifyVideoEnd() {
            post(() -> {
                if (chromeClient != null) chromeClient.onHideCustomView();
            });
        }
    }
}
