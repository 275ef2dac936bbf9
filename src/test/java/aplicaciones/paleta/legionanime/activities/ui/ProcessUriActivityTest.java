package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.util.AppPreferences;
import app.util.DialogFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A shared link (built as AnimeDetailFragment2 / EpisodePlayerFragment build it) opens the anime or episode. */
@RunWith(PhoneHost.class)
public class ProcessUriActivityTest {

    private Intent open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // the manifest's intent-filter takes the link
        assertEquals(ProcessUriActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ProcessUriActivity activity = Robolectric.buildActivity(ProcessUriActivity.class, view).setup().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationReceivedActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void sharedLinksOpenTheAnimeOrEpisode() {
        AppPreferences prefs = new AppPreferences();
        Intent anime = open(prefs.buildUrl(21, 0, DialogFactory.buildShareParam(1, 21),
                "http://share.example?msg=one_piece&v=", "a"));
        assertEquals("2", anime.getStringExtra("push_kind"));
        assertEquals("21", anime.getStringExtra("push_idAnime"));
        assertEquals("one piece", anime.getStringExtra("push_message"));

        Intent episode = open(prefs.buildUrl(21, 306, DialogFactory.buildShareParam(2, 306),
                "http://share.example?msg=episodio_3_de_one_piece&v=", "e"));
        assertEquals("1", episode.getStringExtra("push_kind"));
        assertEquals("306", episode.getStringExtra("push_idEp"));
        assertEquals("21", episode.getStringExtra("push_idAnime"));

        // a link whose code does not fit the id opens the notifications screen without an item
        Intent forged = open(prefs.buildUrl(21, 0, DialogFactory.buildShareParam(1, 22),
                "http://share.example?msg=one_piece&v=", "a"));
        assertFalse(forged.hasExtra("push_idAnime"));
    }
}
