package aplicaciones.paleta.legionanime.activities.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppPreferences;

/**
 * Comment thread of one anime ("a" + id) or episode ("e" + id), the "comment" extra, in a WebView,
 * built as EpisodePlayerFragment builds its inline thread: after a Disqus login ("kind" 1) the
 * direct comments address, otherwise the comments plugin for the thread's address.
 */
public class FbCommentsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView commentsWebView = new WebView(this);
        setContentView(commentsWebView);
        commentsWebView.setWebViewClient(new WebViewClient());
        commentsWebView.getSettings().setJavaScriptEnabled(true);
        commentsWebView.getSettings().setDomStorageEnabled(true);
        AppPreferences prefs = new AppPreferences();
        String commentTag = getIntent().getStringExtra("comment");
        if (getIntent().getIntExtra("kind", 0) == 1) {
            commentsWebView.loadUrl(prefs.getApiUrl(this, 4) + commentTag);
        } else {
            String html = "<!doctype html><html lang=\"es\"><body><div id=\"fb-root\"></div>"
                    + "<script async src=\"https://connect.facebook.net/es_ES/sdk.js#xfbml=1&version=v3.1\"></script>"
                    + "<div class=\"fb-comments\" data-href=\"" + prefs.getApiUrl(this, 0) + commentTag
                    + "\" data-numposts=\"5\" data-order-by=\"reverse_time\"></div></body></html>";
            commentsWebView.loadDataWithBaseURL("http://www.nothing.com", html, "text/html", "UTF-8", null);
        }
    }
}
