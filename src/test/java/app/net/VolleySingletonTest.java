package app.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** The geo-IP lookup of the splash screen, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VolleySingletonTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        ServerSetup.seed(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestInfoGivesTheLocationOfTheAddress() throws Exception {
        final VolleySingleton.DeviceLocation[] found = new VolleySingleton.DeviceLocation[1];
        VolleySingleton.getInstance(context).requestInfo((response, error) -> found[0] = response);
        for (int i = 0; i < 500 && found[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("127.0.0.1", found[0].ip);
        assertEquals("LO", found[0].code);
        assertEquals("UTC", found[0].getZone());
    }
}
