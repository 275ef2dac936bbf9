package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** An anime's openings and endings (opened from its detail screen's "more info") and a song's lyrics. */
@RunWith(PhoneHost.class)
public class MediaFilesActivityTest {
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

    private MediaFilesActivity openSongs(int animeId, java.util.function.Predicate<MediaFilesActivity> done)
            throws InterruptedException {
        Intent intent = new Intent(context, MediaFilesActivity.class).putExtra("id", animeId);
        MediaFilesActivity activity = Robolectric.buildActivity(MediaFilesActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && !done.test(activity); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSongsAreListedAndAnAnimeWithoutAnySaysSo() throws Exception {
        MediaFilesActivity songs = openSongs(1, a -> ((RecyclerView) a.findViewById(R.id.reciclador)).getChildCount() > 0);
        RecyclerView list = songs.findViewById(R.id.reciclador);
        assertTrue(list.getChildCount() >= 2);
        assertEquals("Alas de metal - OP1", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Banda Nube", ((TextView) list.getChildAt(0).findViewById(R.id.brief)).getText().toString());

        MediaFilesActivity none = openSongs(3, a -> a.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Sin archivos por ahora.", text(none, com.google.android.material.R.id.snackbar_text));
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.reciclador)).getChildCount());
    }

    @Test
    public void aSongOpensOnItsDetailsWithItsLyricsAndOnlyTheLinksItHas() throws Exception {
        MediaFilesActivity songs = openSongs(1, a -> ((RecyclerView) a.findViewById(R.id.reciclador)).getChildCount() > 0);
        ((RecyclerView) songs.findViewById(R.id.reciclador)).getChildAt(0).findViewById(R.id.lyt_parent).performClick();
        Intent lyrics = shadowOf(songs).getNextStartedActivity();
        assertEquals(LyricsActivity.class.getName(), lyrics.getComponent().getClassName());
        Song song = new Gson().fromJson(lyrics.getStringExtra("mediafile"), Song.class);

        LyricsActivity activity = Robolectric.buildActivity(LyricsActivity.class, lyrics).setup().get();
        idle();
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals("Banda Nube", text(activity, R.id.tv_artist_name));
        assertEquals("OP 1", text(activity, R.id.tv_type));
        // The page next to the details: the Japanese lyrics.
        assertEquals("Hagane no tsubasa", text(activity, R.id.tv_lyric_language));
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

        // Rebuilt from its saved state, as after the process was let go: the same lyrics show.
        android.os.Bundle saved = new android.os.Bundle();
        Robolectric.buildActivity(LyricsActivity.class, lyrics).setup().saveInstanceState(saved);
        LyricsActivity restored = Robolectric.buildActivity(LyricsActivity.class, lyrics).setup(saved).get();
        idle();
        assertEquals("Hagane no tsubasa", text(restored, R.id.tv_lyric_language));
    }
}
