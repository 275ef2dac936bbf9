package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.Song;
import app.util.AppUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** One song of an anime's openings, opened as the openings list opens it: details, lyrics, links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LyricsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ServerSetup.seed(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSongShowsItsDetailsLyricsAndOnlyTheLinksItHas() throws Exception {
        // v1/openings/{id} read as MediaFilesFragment reads it; the tap hands on Song.toString().
        String reply = new String(new URL(server.base() + "v1/openings/1").openStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONArray songs = (JSONArray) new AppUtils(context).parseResponse(reply, 1, "").get(1);
        Song song = new Gson().fromJson(songs.getJSONObject(0).toString(), Song.class);
        Intent intent = new Intent(context, LyricsActivity.class).putExtra("mediafile", song.toString());
        LyricsActivity activity = Robolectric.buildActivity(LyricsActivity.class, intent).setup().get();
        idle();

        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(song.getArtistName(), text(activity, R.id.tv_artist_name));
        assertEquals(song.getFile() + " " + song.getMusic_num(), text(activity, R.id.tv_type));
        // The page next to the details: the Japanese lyrics.
        assertEquals(song.getLyric_jp(), text(activity, R.id.tv_lyric_language));
        // No lyrics page or shop for this song: those rows stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_read_lyrics).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_where_buy_name).getVisibility());

        // The full version has a download link too, so it asks: watch or download.
        activity.findViewById(R.id.iv_full_version).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(choice);
        assertEquals(2, choice.getListView().getCount());
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals(song.getWatch_link_full(), watch.getDataString());
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(LyricsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
