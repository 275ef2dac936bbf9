package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Drawer "Manga": MangaActivity with no extras; MediaFilesFragment passes a "url" extra. */
@RunWith(PhoneHost.class)
public class MangaActivityTest {

    @Test
    public void mangaOpensTheConfiguredSiteAndDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences().setPlayerOption(app, "1|legion|https://lector.example.net/", 24);
        MangaActivity manga = Robolectric.setupActivity(MangaActivity.class);
        WebView webView = manga.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://lector.example.net/", shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "https://lector.example.net/capitulo/9");
        assertEquals("https://lector.example.net/capitulo/9", shadow.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "https://apuestas.example/");
        assertEquals("https://lector.example.net/capitulo/9", shadow.getLastLoadedUrl());
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://lector.example.net/x");
        assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

        // a download without storage permission is refused; once granted it reaches the download manager
        shadowOf(webView).getDownloadListener().onDownloadStart("https://lector.example.net/tomo1.zip", "UA", null, "application/zip", 10);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://lector.example.net/tomo1.zip", "UA", null, "application/zip", 10);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // long-press on an image: "Guardar - Descargar Imagen"
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://lector.example.net/p1.jpg"));
        webView.showContextMenu();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, shadowOf(downloads).getRequestCount());

        // a link from the openings list wins over the configured site
        Intent link = new Intent(app, MangaActivity.class).putExtra("url", "https://mangas.example.org/obra/5");
        WebView other = Robolectric.buildActivity(MangaActivity.class, link).setup().get().findViewById(R.id.webview);
        assertEquals("https://mangas.example.org/obra/5", shadowOf(other).getLastLoadedUrl());
    }
}
