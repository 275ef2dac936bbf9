package aplicaciones.paleta.legionanime.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotificationPayload;
import com.onesignal.j0_2;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.models.Episode2;
import e.a.a.database.DatabaseHelper;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** A received push kept for the drawer's notifications list, once, and only for an enabled kind. */
@RunWith(PhoneHost.class)
public class NotificationExtenderBareBonesExampleTest {
    private static StubServer server;
    private Context context;
    private NotificationExtenderBareBonesExample extender;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("io.bravovia.base", server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ServerSetup.seed(context, server);
        extender = Robolectric.buildService(NotificationExtenderBareBonesExample.class).create().get();
    }

    private static j0_2 received(String title, String kind) throws Exception {
        j0_2 result = new j0_2();
        result.a = new OSNotificationPayload();
        result.a.d = title;
        result.a.e = "Ya puedes verlo";
        result.a.f = new JSONObject().put("kind", kind).put("id_ep", "103").put("id_anime", "1");
        return result;
    }

    @Test
    public void receivedPushIsListedOnce() throws Exception {
        assertFalse(extender.a(received("Cielo de Acero 3", "1")));
        assertFalse(extender.a(received("Cielo de Acero 3", "1")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_notification, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.rv_notifications_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cielo de Acero 3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void disabledKindIsNeitherShownNorKept() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_enable_notif_favorites), false).apply();
        assertTrue(extender.a(received("Cielo de Acero 3", "1")));
        // the general kind is still on
        assertFalse(extender.a(received("Aviso", "0")));
        List<Episode2> kept = CupboardFactory.cupboard().withDatabase(new DatabaseHelper(context).getReadableDatabase()).query(Episode2.class).list();
        assertEquals(1, kept.size());
        assertEquals("Aviso", kept.get(0).getTitle());
    }
}
