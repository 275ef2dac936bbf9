package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import aplicaciones.paleta.legionanime.models.Chapter;
import app.util.AppPreferences;
import stubserver.ServerSetup;
import stubserver.StubServer;

/** The app's requests to its server (the stand-in), their replies and the retries of a failing one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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
    public void recentsListTheAiredEpisodesNewestFirst() throws Exception {
        JSONObject reply = run(0).response;
        JSONArray episodes = reply.getJSONArray("response");
        assertEquals(103, episodes.getJSONObject(0).getInt("id"));
        assertTrue(reply.getJSONObject("modules").has("moe"));
        // Stored as RecentsFragment does, the list task keeps the free episodes (kind_content 0) only.
        new AppPreferences().setLastRecent(context, String.valueOf(reply));
        final List<Object> chapters = new ArrayList<>();
        new ListLoadTask(new ListLoadTask.ListCallback() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onResult(ArrayList<Object> result, int listType, int page, int sortOrder) {
                chapters.addAll(result);
                chapters.add("done");
            }
        }, context, 1, 0, 0).execute();
        for (int i = 0; i < 500 && chapters.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(7, chapters.size());
        assertEquals("Cielo de Acero", ((Chapter) chapters.get(0)).getName());
        for (Object chapter : chapters.subList(0, 6)) {
            assertEquals(0, ((Chapter) chapter).getKind_content());
        }
    }

    @Test
    public void directoryFiltersOrdersAndCachesTheFirstPage() throws Exception {
        // Genre 1 (Acción), search "cielo", ordered by visits.
        JSONArray items = run(1, "0", "24", "4", "1", "", "", "", "0", "Cielo", "", "", "0").response.getJSONArray("response");
        assertEquals(2, items.length());
        assertEquals("Cielo de Acero", items.getJSONObject(0).getString("nombre"));
        assertTrue(new AppPreferences().findSearchEntry(context, "_srch_cielo_").contains("Cielo de Acero (Latino)"));
        // Type OVA or Película with studio 1: only Ruta Estelar.
        items = run(1, "0", "24", "0", "", "", "2,3", "", "0", "", "", "", "1").response.getJSONArray("response");
        assertEquals(1, items.length());
        assertEquals(4, items.getJSONObject(0).getInt("id"));
    }

    @Test
    public void myAnimePostChangesTheListsOfTheRun() throws Exception {
        Recorder post = run(3, "2", "1", "1");
        assertEquals(1, post.response.getInt("success"));
        JSONObject lists = run(14).response.getJSONObject("response");
        assertEquals(2, lists.getJSONArray("favorites").getJSONObject(0).getInt("id"));
        assertEquals(0, lists.getJSONArray("follows").length());
    }

    @Test
    public void withTheServerDownTheRequestRetriesThenFails() throws Exception {
        server.stop();
        Recorder recorder = run(1, "0", "24", "0", "", "", "", "", "0", "", "", "", "0");
        assertNull(recorder.response);
        assertTrue(recorder.error.startsWith("Error - "));
        // Three attempts: the first retry is announced, the second is silent and sets retryMode
        // 120, which ends the retries.
        assertEquals(1, recorder.tries);
    }
}
