package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import aplicaciones.paleta.legionanime.R;
import com.facebook.internal.FacebookInitProvider;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** The contact form of the drawer (nav_send) sending its suggestion to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactFragmentTest {
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void aSuggestionIsSentOnceTheMailIsGiven() throws Exception {
        server = StubServer.start();
        ServerSetup.seed(RuntimeEnvironment.getApplication(), server);
        // The Facebook SDK's provider that the manifest declares, as a device starts it.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // As MainActivity shows it for nav_send.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ContactFragment()).commitNow();
        ((EditText) activity.findViewById(R.id.etComentario)).setText("Más animes de deportes");

        activity.findViewById(R.id.btn_enviar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.getWindow().getDecorView(), "Favor de proporcionar mail"));
        assertNull(ShadowDialog.getLatestDialog());
        // The empty country was taken from the device.
        assertFalse(((TextView) activity.findViewById(R.id.etCountry)).getText().toString().isEmpty());

        ((EditText) activity.findViewById(R.id.etMail)).setText("ana@example.com");
        activity.findViewById(R.id.btn_enviar).performClick();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Gracias, tu sugerencia fue enviada.", shadowOf(dialog).getMessage().toString());
    }
}
