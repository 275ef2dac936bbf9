package e.a.a.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The browser presenter: typed addresses, and the long-press menus for links and e-mail addresses. */
@RunWith(RobolectricTestRunner.class)
public class HitTestHandlerTest {

    private final List<String> calls = new ArrayList<>();
    private final HitTestHandler handler = new HitTestHandler(RuntimeEnvironment.getApplication(),
            (HitTestHandler.BrowserView) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{HitTestHandler.BrowserView.class}, (proxy, method, args) -> {
                        calls.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                        return null;
                    }));

    private void longPress(int type, String extra, int item) {
        handler.showContextMenu(ShadowWebView.createHitTestResult(type, extra));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void typedAddressesAndLongPressMenus() {
        handler.navigate("animes.example/ver/1");
        handler.navigate("");
        assertEquals(Arrays.asList("loadUrl http://animes.example/ver/1", "setTitle2 animes.example", "showToast", "close"), calls);

        calls.clear();
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://animes.example/p", 2);
        longPress(WebView.HitTestResult.EMAIL_TYPE, "equipo@animes.example", 0);
        longPress(WebView.HitTestResult.IMAGE_TYPE, "https://animes.example/c.jpg", 3);
        assertEquals(Arrays.asList("saveLink https://animes.example/p", "sendEmail equipo@animes.example",
                "openImage https://animes.example/c.jpg"), calls);
    }
}
