package e.a.a.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** The adapters' Picasso loads: a banner through the image base. */
@RunWith(PhoneHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageClientTest {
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
    public void picassoLoadsTheBannerFromTheImageBase() throws Exception {
        final Object[] result = new Object[1];
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                result[0] = bitmap;
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                result[0] = e;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        ImageClient client = new ImageClient(context);
        client.getPicasso().load(client.resolveUrl("promotionals/1.png", false)).into(target);
        // Picasso hands its results on after a delay, so the clock moves on with each round.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals(48, ((Bitmap) result[0]).getWidth());
        assertEquals(27, ((Bitmap) result[0]).getHeight());
    }
}
