package aplicaciones.paleta.legionanime.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.util.AnimeTitles;
import app.util.AppPreferences;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** The start's "normal" refresh: the server's general data kept for the search, then the service stops. */
@RunWith(PhoneHost.class)
public class AutoCompleteServiceTest {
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
    public void normalStartKeepsTheGeneralData() throws Exception {
        Intent intent = new Intent(context, AutoCompleteService.class).putExtra("from", "normal");
        ServiceController<AutoCompleteService> service = Robolectric.buildService(AutoCompleteService.class, intent).create().startCommand(0, 1);
        AppPreferences prefs = new AppPreferences();
        for (int i = 0; i < 500 && (prefs.getGeneralData(context).isEmpty() || !shadowOf(service.get()).isStoppedBySelf()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The search field offers the titles: one comma-separated text.
        assertTrue(Arrays.asList(AnimeTitles.loadDefaultTips(context)).contains("Cielo de Acero"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
