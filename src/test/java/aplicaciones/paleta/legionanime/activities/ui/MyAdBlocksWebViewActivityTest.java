package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import aplicaciones.paleta.legionanime.R;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** The ad-blocking web player EpisodePlayerFragment starts for a page link (WEB, link type 6). */
@RunWith(RobolectricTestRunner.class)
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
}
