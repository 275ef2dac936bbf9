package aplicaciones.paleta.legionanime.activities.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Ad-blocking web player: the flow of ProWebViewActivity, whose WebView answers the ad addresses
 * that VideoPlaybackHelper.shouldSkipUrl flags with an empty body. The toolbar colour is not used,
 * as the player is full screen.
 */
public class MyAdBlocksWebViewActivity extends ProWebViewActivity {

    public static void start(Activity activity, String url, int toolbarColor, String option, String animeId, String episodeId) {
        Intent intent = new Intent(activity, MyAdBlocksWebViewActivity.class);
        intent.putExtra("video_url", url);
        intent.putExtra("player", option);
        intent.putExtra("anime_id", animeId);
        intent.putExtra("episode_id", episodeId);
        intent.putExtra("operation", 0);
        activity.startActivity(intent);
    }
}
