package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import aplicaciones.paleta.legionanime.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Drawer "Noticias": MainActivity shows NewsWebFragment with section 0. */
@RunWith(PhoneHost.class)
public class NewsWebFragmentTest {

    static WebView show(FragmentActivity activity, int section) {
        NewsWebFragment fragment = new NewsWebFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section", section);
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.wv_news);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void newsLoadsSiteAndHandlesLinks() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        WebView webView = show(activity, 0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://coanime.net/", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // first visit: thanks dialog; the next one only a toast
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        show(activity, 0);
        assertEquals("Contenido generado y promovido por coanime.net", ShadowToast.getTextOfLatestToast());

        WebViewClient client = shadow.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://coanime.net/video/op.mp4"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://coanime.net/anime/2"));
        assertEquals("https://coanime.net/anime/2", shadow.getLastLoadedUrl());
        // Back steps back in the page history; on the first page it is left to the activity
        // (WebView.dispatchKeyEvent goes to the absent engine, so the view's key listener is called)
        Object info = field(View.class, "mListenerInfo").get(webView);
        View.OnKeyListener keys = (View.OnKeyListener) field(info.getClass(), "mOnKeyListener").get(info);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        shadow.setCanGoBack(true);
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
