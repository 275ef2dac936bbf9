package io.bravovia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The SDK against the server stand-in: the config kept at initialise, the user's answer to the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class BravoviaTest {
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
    public void initializeKeepsTheConfigWithTheAnswerTheServerStored() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bravovia.initialize(activity, "key-allow", true);
        assertEquals(true, answer(activity, true, AlertDialog.BUTTON_POSITIVE));

        // A new start knows the answer only from the config: no dialog is clicked this time.
        Bravovia.initialize(activity, "key-allow", true);
        assertEquals(true, answer(activity, false, null));
    }

    @Test
    public void refusingTheDialogAnswersFalse() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bravovia.initialize(activity, "key-deny", true);
        assertEquals(false, answer(activity, true, AlertDialog.BUTTON_NEGATIVE));
    }

    /** Asks for consent and, as the user would, clicks the button on the dialog when it shows. */
    private static Boolean answer(Activity activity, boolean force, Integer button) throws InterruptedException {
        AtomicReference<Boolean> agreed = new AtomicReference<>();
        Bravovia.Consent.request(activity, force, value -> {
            agreed.set(value);
            return Unit.INSTANCE;
        });
        for (int i = 0; i < 500 && agreed.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (button != null && dialog != null && dialog.isShowing()) {
                dialog.getButton(button).performClick();
            }
            Thread.sleep(10);
        }
        return agreed.get();
    }
}
