package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** Drawer "Fuentes": the chosen row of option 25 ("1|url0,url1", each url reversed) is passed as "option". */
@RunWith(PhoneHost.class)
public class DomainActivityTest {

    private static String reversed(String url) {
        return new StringBuilder(url).reverse().toString();
    }

    @Test
    public void chosenSourceLoadsAndHandsVideosToThePlayer() {
        new AppPreferences().setPlayerOption(RuntimeEnvironment.getApplication(), "1|"
                + reversed("https://www.himitsu.example/") + "," + reversed("https://m.animeflash.example/inicio"), 25);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DomainActivity.class).putExtra("option", 1);
        DomainActivity activity = Robolectric.buildActivity(DomainActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://m.animeflash.example/inicio", shadow.getLastLoadedUrl());

        // links inside the source are followed, others are dropped
        WebViewClient client = shadow.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://animeflash.example/ver/2"));
        assertEquals("https://animeflash.example/ver/2", shadow.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://popups.example/win"));
        assertEquals("https://animeflash.example/ver/2", shadow.getLastLoadedUrl());
        assertNotEquals(null, client.shouldInterceptRequest(webView, "https://x.doubleclick.net/ad"));

        // a video host loaded by the page opens the player once
        ShadowActivity shadowActivity = shadowOf(activity);
        String embed = "https://www.mp4upload.com/embed-ab12.html";
        client.onLoadResource(webView, embed);
        Intent player = shadowActivity.getNextStartedActivity();
        assertEquals(ProWebViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(embed, player.getStringExtra("video_url"));
        assertEquals("F6", player.getStringExtra("player"));
        client.onLoadResource(webView, embed);
        assertNull(shadowActivity.getNextStartedActivity());
    }
}
