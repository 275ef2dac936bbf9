package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The comment thread that the detail and player screens open for an anime ("a" id) or episode ("e" id). */
@RunWith(RobolectricTestRunner.class)
public class FbCommentsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowWebView open(Intent intent) {
        FbCommentsActivity activity = Robolectric.buildActivity(FbCommentsActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0));
    }

    @Test
    public void theThreadOfTheGivenKeyIsEmbeddedOrAfterALoginOpenedDirectly() {
        ShadowWebView anime = open(new Intent(context, FbCommentsActivity.class).putExtra("comment", "a1"));
        assertTrue(anime.getLastLoadDataWithBaseURL().data.contains("a1\""));
        assertNull(anime.getLastLoadedUrl());

        ShadowWebView episode = open(new Intent(context, FbCommentsActivity.class).putExtra("comment", "e101").putExtra("kind", 1));
        assertTrue(episode.getLastLoadedUrl().endsWith("e101"));
        assertNull(episode.getLastLoadDataWithBaseURL());
    }
}
