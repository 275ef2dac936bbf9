package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** The retries of a request to the app's server (the stand-in) that fails. */
@RunWith(PhoneHost.class)
public class ApiRequestTaskTest {
    private StubServer server;
    private Context context;

    static class Recorder implements ApiRequestTask.Callback2 {
        JSONObject response;
        String error;
        int tries;

        @Override
        public void asyncRequestStarted(int type, int requestId) {
        }

        @Override
        public void asyncRequestCompleted(JSONObject response, int type, int requestId) {
            this.response = response;
        }

        @Override
        public void asyncRequestWithError(String error, int type, int requestId) {
            this.error = error;
        }

        @Override
        public void asyncRequestTryAgain(int type, int requestId, int hostIndex) {
            tries++;
        }
    }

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

    private Recorder run(int type, String... params) throws InterruptedException {
        Recorder recorder = new Recorder();
        new ApiRequestTask(recorder, context, 10, type, 0, params.length == 0 ? null : new ArrayList<>(Arrays.asList(params))).execute();
        for (int i = 0; i < 1000 && recorder.response == null && recorder.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void withTheServerDownTheRequestRetriesThenFails() throws Exception {
        server.stop();
        Recorder recorder = run(1, "0", "24", "0", "", "", "", "", "0", "", "", "", "0");
        assertNull(recorder.response);
        assertTrue(recorder.error.startsWith("Error - "));
        // Seven attempts: the retries after attempts 1, 3 and 5 are announced; attempt 7 reports
        // the error.
        assertEquals(3, recorder.tries);
    }
}
