package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.util.AppPreferences;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** A cover image asked through the image base reaches the server and comes back decoded. */
@RunWith(PhoneHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTaskTest {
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
    public void loadsTheCoverOfTheAnime() throws Exception {
        new AppPreferences().setCanFanImg(context, true);
        final Object[] result = new Object[1];
        new ImageLoadTask(new ImageLoadTask.ImageCallback() {
            @Override
            public void onStart2(int itemIndex, int groupIndex) {
            }

            @Override
            public void onSuccess2(Bitmap bitmap, int itemIndex, int groupIndex) {
                result[0] = bitmap;
            }

            @Override
            public void onMessage(String msg, int itemIndex, int groupIndex) {
                result[0] = msg;
            }

            @Override
            public void onError2(String error, int itemIndex, int groupIndex) {
                result[0] = error;
            }
        }, context, 0, 3, 0, "featureds/2.png").execute();
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(result[0]);
        Bitmap cover = (Bitmap) result[0];
        assertEquals(24, cover.getWidth());
        assertEquals(34, cover.getHeight());
        assertEquals(Color.parseColor("#4CAF50"), cover.getPixel(5, 5));
    }
}
