package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The native player, started as VideoPlaybackHelper starts it for a found video link. */
@RunWith(PhoneHost.class)
public class ExoPlayerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<ExoPlayerActivity> play(String nextEpisodeId) {
        Intent intent = new Intent(context, ExoPlayerActivity.class).putExtra("url", "http://127.0.0.1:9/media/101.mp4")
                .putExtra("anime_id", "1").putExtra("next_episode_id", nextEpisodeId).putExtra("provider", "FMP4").putExtra("custom", true);
        return Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
    }

    @Test
    public void theLinkPlaysAndTheOpeningSkipIsKeptAsTheLastPosition() {
        ActivityController<ExoPlayerActivity> controller = play("102");
        ExoPlayerActivity activity = controller.get();
        activity.findViewById(R.id.exo_opening).performClick();
        activity.findViewById(R.id.exo_opening).performClick();
        controller.pause();
        assertEquals(160000f, new AppPreferences().getLastVideoTime(activity), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.next_chapter).getVisibility());
    }

    @Test
    public void afterAStopThePictureInPictureComesBackToFullScreen() {
        ActivityController<ExoPlayerActivity> controller = play("102");
        controller.pause().stop().restart().resume();
        controller.get().onPictureInPictureModeChanged(false, new Configuration());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void theNextEpisodeIsOfferedOnlyWhenThereIsOne() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.key_la_code), "jump").apply();
        assertEquals(View.GONE, play("0").get().findViewById(R.id.next_chapter).getVisibility());

        ExoPlayerActivity activity = play("102").get();
        activity.findViewById(R.id.next_chapter).performClick();
        // Without a licence the jump is left for the episode screen, which presses "next" when it resumes.
        assertTrue(activity.isFinishing());
        assertTrue(new AppPreferences().isDoJump(activity));
        assertEquals("FMP4", new AppPreferences().getPrevPlayer(activity));
    }
}
