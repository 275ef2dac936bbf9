package aplicaciones.paleta.legionanime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.NotificationReceivedActivity;
import app.anime.detail.EpisodePlayerFragment;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** A push, opened as the push service would, leading to its episode. */
@RunWith(PhoneHost.class)
public class AppControllerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("io.bravovia.base", server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void pushOpensItsEpisode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerSetup.seed(app, server);
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.a = new OSNotification();
        result.a.b = new OSNotificationPayload();
        result.a.b.d = "Nuevo episodio";
        result.a.b.e = "Cielo de Acero 3";
        result.a.b.f = new JSONObject().put("kind", "1").put("id_ep", "103").put("id_anime", "1");
        OneSignal.notificationOpenedHandler.notificationOpened(result);

        Intent pushed = shadowOf(app).getNextStartedActivity();
        NotificationReceivedActivity received = Robolectric.buildActivity(NotificationReceivedActivity.class, pushed).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nuevo episodio", ((TextView) received.findViewById(R.id.tv_title)).getText().toString());
        received.findViewById(R.id.bn_goto).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(received).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment player = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(player instanceof EpisodePlayerFragment);
        assertEquals(103, player.getArguments().getInt("id"));
        assertEquals(1, player.getArguments().getInt("anime_id"));
    }
}
