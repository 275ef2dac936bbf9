package aplicaciones.paleta.legionanime.activities.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;

import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import aplicaciones.paleta.legionanime.controllers.AppController;
import aplicaciones.paleta.legionanime.services.AutoCompleteService;
import aplicaciones.paleta.legionanime.services.ProService;
import app.util.AppPreferences;
import app.util.DateChecker;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** The start: the manifest's launcher in AppController, handing on to the main screen. */
@RunWith(PhoneHost.class)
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
        // A start before this one: its main screen checked the device's memory and storage.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearStartedServices();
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

    /** A device short of memory gets the lighter mode from the main screen's storage check. */
    @Test
    public void aDeviceShortOfMemoryGetsTheLighterMode() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1024L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, new AppPreferences().getOptimizationShow(app));
        assertTrue(new DateChecker(app).isLocked());
    }
}
