package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import aplicaciones.paleta.legionanime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The web player EpisodePlayerFragment opens for a direct video link (FMP4, link type 4): the link
 * found in the page goes to the player the user picks, or to a download.
 */
@RunWith(PhoneHost.class)
public class ProVideoActivityTest {
    private static final String PAGE = "http://127.0.0.1:9/embed/101";
    private static final String VIDEO = "http://127.0.0.1:9/media/101.mp4";
    private final Application app = RuntimeEnvironment.getApplication();

    private ProVideoActivity open() {
        return open("FMP4", PAGE);
    }

    private ProVideoActivity open(String provider, String page) {
        Intent intent = new Intent(app, ProVideoActivity.class).putExtra("video_url", page).putExtra("type_video", "4")
                .putExtra("anime", "Cielo de Acero").putExtra("episode", "1").putExtra("anime_id", "1").putExtra("episode_id", "101")
                .putExtra("next_episode_id", "102").putExtra("player", provider).putExtra("operation", 0);
        return Robolectric.buildActivity(ProVideoActivity.class, intent).setup().get();
    }

    @Test
    public void theFoundLinkPlaysInThePickedPlayerAndAdsAreBlocked() {
        ProVideoActivity activity = open();
        WebView web = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        WebResourceResponse blocked = client.shouldInterceptRequest(web, "https://popads.net/pop.js");
        assertNotNull(blocked);
        assertNull(client.shouldInterceptRequest(web, PAGE));

        client.onLoadResource(web, VIDEO);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(7, shadowOf(choice).getItems().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(VIDEO, player.getStringExtra("url"));
        assertEquals("FMP4", player.getStringExtra("provider"));
        assertEquals("102", player.getStringExtra("next_episode_id"));
    }

    @Test
    public void aResourceThatIsNoVideoLeavesThePlayerWaiting() {
        ProVideoActivity activity = open();
        WebView web = activity.findViewById(R.id.webView);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://127.0.0.1:9/embed/player.js");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theFoundLinkDownloadsToInternalStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ProVideoActivity activity = open();
        WebView web = activity.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onLoadResource(web, VIDEO);
        activity.findViewById(R.id.iv_dwn).performClick();
        AlertDialog ways = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("En memoria interna", shadowOf(ways).getItems()[1].toString());
        shadowOf(ways).clickOnItem(1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(VIDEO, shadowOf(request).getUri().toString());
        assertTrue(String.valueOf(shadowOf(request).getDestination()).endsWith("/Cielo_de_Acero1.mp4"));
    }

    @Test
    public void theQualityChoiceReloadsThePageAtThatResolution() {
        ProVideoActivity activity = open("F2", PAGE + "?v=1&q=720p");
        activity.findViewById(R.id.iv_settings).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(PAGE + "?v=1&q=480p", shadowOf(web).getLastLoadedUrl());
    }
}
