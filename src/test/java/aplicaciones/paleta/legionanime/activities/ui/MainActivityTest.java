package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import aplicaciones.paleta.legionanime.R;
import app.anime.detail.DirectoryFragment;
import app.anime.detail.EmissionFragment;
import app.anime.detail.FavoritesFragment;
import app.anime.detail.RecentsFragment;
import app.util.AppPreferences;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** The main screen: its drawer between the sections, Back between them, the consent item. */
@RunWith(PhoneHost.class)
public class MainActivityTest {
    private static StubServer server;
    private MainActivity main;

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
        ServerSetup.seed(RuntimeEnvironment.getApplication(), server);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a drawer item. */
    private Fragment select(int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void drawerSwitchesSectionsAndBackReturnsToRecents() {
        assertTrue(select(R.id.nav_directory) instanceof DirectoryFragment);
        assertEquals("Directorio", main.toolbar.getTitle().toString());
        assertTrue(select(R.id.nav_slideshow) instanceof EmissionFragment);
        assertEquals("Emisión", main.toolbar.getTitle().toString());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RecentsFragment);
        assertEquals(0, new AppPreferences().getPage(main));
    }

    @Test
    public void launcherShortcutOpensItsSection() {
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClass(main, MainActivity.class).putExtra("shortcut", "favorite");
        MainActivity fromShortcut = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fromShortcut.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoritesFragment);
    }

    @Test
    public void helpUsAsksConsentAndTheAnswerReachesMainActivity() throws Exception {
        select(R.id.nav_help_us);
        AppPreferences prefs = new AppPreferences();
        // the user agrees on the consent dialog, once the SDK has shown it
        for (int i = 0; i < 500 && !prefs.isMonDialog(main); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            Thread.sleep(10);
        }
        assertTrue(prefs.isMonDialog(main));
        // then the permissions that Bravovia.start follows
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
