package aplicaciones.paleta.legionanime.activities.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.controllers.AppController;
import aplicaciones.paleta.legionanime.services.AutoCompleteService;
import aplicaciones.paleta.legionanime.services.ProService;
import app.util.AppPreferences;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** The start: the manifest's launcher in AppController, handing on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static StubServer server;
    private Application app;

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
        app = RuntimeEnvironment.getApplication();
        ServerSetup.seed(app, server);
    }

    /** Launches as the home screen does and lets the splash run until it starts the next screen. */
    private Intent launch() throws InterruptedException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().windowFocusChanged(true).get();
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper (its clock too, for the animations) while requests land. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void launcherHandsOnToMainActivity() throws Exception {
        assertEquals(AppController.class, app.getClass());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(ProService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the geo-IP answer of the server, stored where no device info was
        runUntil(() -> !new AppPreferences().getDeviceInfo(app)[0].isEmpty());
        assertEquals("127.0.0.1", new AppPreferences().getDeviceInfo(app)[0]);
    }

    @Test
    public void updateModeZeroChecksTheServerBeforeHandingOn() throws Exception {
        AppPreferences prefs = new AppPreferences();
        prefs.setUpdateMode(app, 0);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertNotEquals(1L, prefs.getUpdateTime(app, 1));
        // after ProService, the general data
        shadowOf(app).getNextStartedService();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoCompleteService.class.getName(), service.getComponent().getClassName());
        assertEquals("normal", service.getStringExtra("from"));
    }
}
