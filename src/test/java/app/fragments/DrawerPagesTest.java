package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import app.util.AppPreferences;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** The drawer's contact form (nav_send) and its links: privacy policy, rating, sharing, other apps. */
@RunWith(PhoneHost.class)
public class DrawerPagesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ServerSetup.seed(context, server);
        new AppPreferences().clearPage(context);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pick(int item) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static boolean answered(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) return true;
        }
        return false;
    }

    @Test
    public void aSuggestionIsSentOnceTheMailIsGiven() throws Exception {
        pick(R.id.nav_send);
        ((EditText) main.findViewById(R.id.etComentario)).setText("Más animes de deportes");

        main.findViewById(R.id.btn_enviar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), "Favor de proporcionar mail"));
        // The empty country was taken from the device.
        assertFalse(((TextView) main.findViewById(R.id.etCountry)).getText().toString().isEmpty());

        ((EditText) main.findViewById(R.id.etMail)).setText("ana@example.com");
        main.findViewById(R.id.btn_enviar).performClick();
        for (int i = 0; i < 500 && !answered("Gracias, tu sugerencia fue enviada."); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(answered("Gracias, tu sugerencia fue enviada."));
    }

    @Test
    public void theOtherItemsOpenTheirPages() {
        pick(R.id.nav_privacy_politic);
        assertEquals("https://portal.example/politica", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PrivacyPolicyFragment);

        pick(R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Prueba app Legión Anime"));

        pick(R.id.nav_rate_us);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains(context.getPackageName()));

        pick(R.id.nav_other_apps);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("store/apps/collection"));
    }
}
