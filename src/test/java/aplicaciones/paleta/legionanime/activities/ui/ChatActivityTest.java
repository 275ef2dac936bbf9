package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** Drawer "Chat": MainActivity starts ChatActivity; the box tag comes from player option 24 ("1|tag"). */
@RunWith(PhoneHost.class)
public class ChatActivityTest {

    @Test
    public void chatShowsTheBoxZoomsAndPicksImages() {
        new AppPreferences().setPlayerOption(RuntimeEnvironment.getApplication(), "1|legion", 24);
        ChatActivity chat = Robolectric.setupActivity(ChatActivity.class);
        WebView webView = chat.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(webView);
        String page = shadow.getLastLoadData().data;
        assertTrue(page, page.contains("&boxtag=legion\"") && page.contains("height=\"450\""));

        ShadowActivity activity = shadowOf(chat);
        activity.clickMenuItem(R.id.zoom);
        assertTrue(shadow.getLastLoadData().data.contains("height=\"100%\""));
        assertTrue(new AppPreferences().isChatZoom(chat));

        WebViewClient client = shadow.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5550100"));
        assertEquals(Uri.parse("tel:5550100"), activity.getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
        assertNull(activity.getNextStartedActivity());

        // image upload: a second chooser request first answers the pending one with null
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient chrome = shadow.getWebChromeClient();
        chrome.onShowFileChooser(webView, answers::add, null);
        chrome.onShowFileChooser(webView, answers::add, null);
        ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/7");
        activity.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertNull(answers.get(0));
        assertArrayEquals(new Uri[]{image}, answers.get(1));
    }
}
