package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** The ad-blocking web player EpisodePlayerFragment starts for a page link (WEB, link type 6). */
@RunWith(PhoneHost.class)
public class MyAdBlocksWebViewActivityTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ServerSetup.seed(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePageLoadsWithoutAdsAndARemovedVideoIsReported() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String page = server.base() + "embed/101";
        MyAdBlocksWebViewActivity.start(caller, page, 0, "WEB", "1", "101");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MyAdBlocksWebViewActivity player = Robolectric.buildActivity(MyAdBlocksWebViewActivity.class, intent).setup().get();
        WebView web = player.findViewById(R.id.webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "https://www.googletagmanager.com/gtm.js"));

        BlockingQueue<Map<String, String>> reports = new ArrayBlockingQueue<>(1);
        server.route("/v1/condition_provider", exchange -> {
            reports.add(StubServer.params(exchange, StubServer.body(exchange)));
            StubServer.send(exchange, 200, "application/json", "{\"success\":1,\"response\":\"ok\"}");
        });
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.mediafire.com/error.php?errno=320");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Lamentablemente este contenido fue Removido"));
        Map<String, String> report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            report = reports.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("101", report.get("episode_id"));
        assertEquals("WEB", report.get("player"));
        assertEquals(page, report.get("video_url"));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static AlertDialog longPress(WebView web, int type, String extra) {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // A long press reaches the view's long-click listener, as the WebView hands it on.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void recentsEpisodeWebProviderBrowsesWithItsToolbarMenusBackKeyAndNamedDownloads() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.reciclador)).getChildCount() > 0);
        // The newest recent episode: Cielo de Acero 3.
        ((RecyclerView) main.findViewById(R.id.reciclador)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> main.findViewById(R.id.rv_providers) != null && ((RecyclerView) main.findViewById(R.id.rv_providers)).getChildCount() > 1);
        ((RecyclerView) main.findViewById(R.id.rv_providers)).findViewHolderForAdapterPosition(1).itemView.performClick();
        MyAdBlocksWebViewActivity browser = Robolectric.buildActivity(MyAdBlocksWebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Toolbar toolbar = browser.findViewById(R.id.toolbar);
        assertEquals(context.getColor(R.color.colorPrimary), ((ColorDrawable) toolbar.getBackground()).getColor());

        // The WebView opens the episode's page, then a link of it.
        WebView web = browser.findViewById(R.id.webview);
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(server.base() + "embed/103?p=2");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Episodio 3");
        assertEquals("Episodio 3", toolbar.getTitle());
        assertEquals("127.0.0.1", toolbar.getSubtitle());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.iv_forward).getVisibility());

        String link = server.base() + "embed/104";
        shadowOf(longPress(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link)).clickOnItem(0);
        assertEquals(link, ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        String image = server.base() + "thumbnails/103.png";
        AlertDialog imageMenu = longPress(web, WebView.HitTestResult.IMAGE_TYPE, image);
        assertEquals("Abrir imagen", imageMenu.getListView().getAdapter().getItem(3));
        shadowOf(imageMenu).clickOnItem(3);
        assertEquals(image, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getDownloadListener().onDownloadStart(server.base() + "media/103.mp4", "UA", null, "video/mp4", 10);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(String.valueOf(shadowOf(shadowOf(manager).getRequest(0)).getDestination()).endsWith("/Cielo_de_Acero3.mp4"));

        browser.onBackPressed();
        assertEquals(server.base() + "embed/103", web.getUrl());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
