package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import aplicaciones.paleta.legionanime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Drawer "Tienda" / "Foro": MainActivity starts StoreForoActivity with "section" 11 / 12. */
@RunWith(PhoneHost.class)
public class StoreForoActivityTest {

    private StoreForoActivity start(int section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreForoActivity.class);
        intent.putExtra("section", section);
        return Robolectric.buildActivity(StoreForoActivity.class, intent).setup().get();
    }

    @Test
    public void storeAndForumLoadTheirPages() {
        StoreForoActivity store = start(11);
        assertEquals("Tienda", ((Toolbar) store.findViewById(R.id.toolbar)).getTitle());
        assertEquals("https://animeportal.example/tienda",
                shadowOf((WebView) store.findViewById(R.id.wv_news)).getLastLoadedUrl());

        StoreForoActivity forum = start(12);
        WebView webView = forum.findViewById(R.id.wv_news);
        ShadowWebView shadow = shadowOf(webView);
        String login = shadow.getLastLoadedUrl();
        assertEquals("https://animeportal.example/login?redirect=dashboard", login);
        // after signing in the page lands on /home#_=_: history and cache are dropped, the forum page reloads
        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(webView, "https://animeportal.example/home#_=_");
        assertTrue(shadow.wasClearHistoryCalled() && shadow.wasClearCacheCalled());
        assertEquals(login, shadow.getLastLoadedUrl());
        // landing there again does not jump again (no loop)
        client.shouldOverrideUrlLoading(webView, "https://animeportal.example/foro/tema/1");
        client.onPageFinished(webView, "https://animeportal.example/home#_=_");
        assertEquals("https://animeportal.example/foro/tema/1", shadow.getLastLoadedUrl());
    }
}
