package aplicaciones.paleta.legionanime.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.LinearLayout;

/**
 * "Solo esta vez" button of the player choice dialog: plays with the current selection without
 * saving it, through VideoPlaybackHelper.onSingleUseChoice.
 */
public class PlayerChoiceOnceListener implements DialogInterface.OnClickListener {
    private final VideoPlaybackHelper helper;
    private final String url, animeName, fileName, episode, provider, animeId, nextEpisodeId, downloadExtra;
    private final Activity activity;
    private final LinearLayout layoutPrincipal;

    public PlayerChoiceOnceListener(VideoPlaybackHelper helper, String url, String animeName, String fileName, String episode,
                                    Activity activity, LinearLayout layoutPrincipal, String provider, String animeId,
                                    String nextEpisodeId, String downloadExtra) {
        this.helper = helper;
        this.url = url;
        this.animeName = animeName;
        this.fileName = fileName;
        this.episode = episode;
        this.activity = activity;
        this.layoutPrincipal = layoutPrincipal;
        this.provider = provider;
        this.animeId = animeId;
        this.nextEpisodeId = nextEpisodeId;
        this.downloadExtra = downloadExtra;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.onSingleUseChoice(url, animeName, fileName, episode, activity, layoutPrincipal, provider, animeId,
                nextEpisodeId, downloadExtra, dialog, which);
    }
}
