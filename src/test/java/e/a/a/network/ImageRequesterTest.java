package e.a.a.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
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

/** The list cells' image requests: a thumbnail through the image base, a miss reported as failed. */
@RunWith(PhoneHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRequesterTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        ServerSetup.seed(context, server);
        new AppPreferences().setCanFanImg(context, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object load(String path) throws InterruptedException {
        final Object[] result = new Object[1];
        new ImageRequester(new ImageRequester.Callback() {
            @Override
            public void onLoadStarted(int row, int column) {
            }

            @Override
            public void onImageReady(Bitmap bitmap, int row, int column) {
                result[0] = bitmap;
            }

            @Override
            public void onCancelled(String message, int row, int column) {
                result[0] = message;
            }

            @Override
            public void onFailed(String message, int row, int column) {
                result[0] = message;
            }
        }, context, 5).loadImage(1, 0, path);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void loadsAThumbnailAndReportsAMissingOne() throws Exception {
        Bitmap thumbnail = (Bitmap) load("thumbnails/103.png");
        assertEquals(32, thumbnail.getWidth());
        assertEquals(18, thumbnail.getHeight());
        assertEquals("Error #404 - Not Found", load("thumbnails/999.png"));
    }
}
