package com.elnonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Callable;

import stubserver.LibraryRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = TelescopeTest.ShadowAdvertisingIdClient.class)
public class TelescopeTest {

    /** The device's Play Services: hands out an advertising id. */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowAdvertisingIdClient {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info("ad-id-1", false);
        }
    }

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        System.clearProperty("telescope.configUrl");
        server.stop();
    }

    /** An unknown key fails and leaves room for a retry; the default form then loads the config and tracking pushes fixes until stop. */
    @Test
    public void initializeLoadsConfigThenTrackingPushesLocationsUntilStop() throws Exception {
        Telescope.initialize(app, "wrong-key", server.base() + "2.0/config");
        Telescope.startTracking(app);
        waitFor(() -> readInstance() == null);

        System.setProperty("telescope.configUrl", server.base() + "2.0/config");
        Telescope.initialize(app, LibraryRoutes.API_KEY);
        Telescope.startTracking(app);
        waitFor(() -> PreferenceStore.getInstance(app).getLong("remoteConfigLastLoad", 0) != 0);
        assertEquals(server.base() + "2.0/locations",
                new RemoteConfig(PreferenceStore.getInstance(app).getString("remoteConfigContent", null)).getUrl());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(40.4, -3.7));
        waitFor(() -> received() == 1);
        LibraryRoutes.Received push = LibraryRoutes.received.get(0);
        assertEquals("/2.0/locations", push.path);
        assertEquals(40.4, new JSONObject(push.json).getDouble("latitude"), 1e-9);

        Telescope.stop();
        shadowOf(manager).simulateLocation(location(41.0, -3.0));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static int received() {
        synchronized (LibraryRoutes.received) {
            return LibraryRoutes.received.size();
        }
    }

    private static Object readInstance() throws Exception {
        java.lang.reflect.Field field = Telescope.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field.get(null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
