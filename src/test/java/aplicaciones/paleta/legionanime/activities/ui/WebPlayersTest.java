package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import aplicaciones.paleta.legionanime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web players EpisodePlayerFragment opens for the other link kinds (VideoActivity, WebVideoActivity). */
@RunWith(PhoneHost.class)
public class WebPlayersTest {
    private static final String URL = "http://127.0.0.1:9/embed/101";

    private Intent intent(Class<?> player) {
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("video_url", URL).putExtra("type_video", "1")
                .putExtra("player", "WEB").putExtra("operation", 0);
    }

    @Test
    public void aFullScreenVideoTakesThePlayerAndBackBringsThePageBack() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent(VideoActivity.class)).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The page can't navigate away from the player.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.example/pop"));
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        View video = new View(activity);
        boolean[] hidden = {false};
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nonVideoLayout).getVisibility());
        assertSame(video, ((ViewGroup) activity.findViewById(R.id.videoLayout)).getChildAt(0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nonVideoLayout).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageDownloadGoesToTheDownloadManagerOnlyWithStoragePermission() {
        Application app = RuntimeEnvironment.getApplication();
        WebVideoActivity activity = Robolectric.buildActivity(WebVideoActivity.class, intent(WebVideoActivity.class)).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        String file = "http://127.0.0.1:9/media/101.mp4";

        shadowOf(web).getDownloadListener().onDownloadStart(file, "UA", null, "video/mp4", 10);
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cuando autorice"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(web).getDownloadListener().onDownloadStart(file, "UA", null, "video/mp4", 10);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertTrue(String.valueOf(shadowOf(request).getDestination()).endsWith("/101.mp4"));
        assertEquals("Descargando archivo", ShadowToast.getTextOfLatestToast());

        // A page's own blob can't go to the download manager.
        shadowOf(web).getDownloadListener().onDownloadStart("blob:http://127.0.0.1:9/4f2a", "UA", null, "video/mp4", 10);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("No se puede descargar este archivo.", ShadowToast.getTextOfLatestToast());
    }
}
