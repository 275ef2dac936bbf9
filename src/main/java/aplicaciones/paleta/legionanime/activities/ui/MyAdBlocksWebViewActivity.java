package aplicaciones.paleta.legionanime.activities.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;
import aplicaciones.paleta.legionanime.models.EpisodeRecord;

import e.a.a.web.HitTestHandler;

/**
 * Ad-blocking web player: the flow of ProWebViewActivity, whose WebView answers the ad addresses
 * that VideoPlaybackHelper.shouldSkipUrl flags with an empty body, under a toolbar in the caller's
 * colour with the page's title and host. HitTestHandler drives the toolbar's back and forward
 * controls, the long-press menus and the back key.
 */
public class MyAdBlocksWebViewActivity extends ProWebViewActivity implements HitTestHandler.BrowserView {

    private HitTestHandler hitTestHandler;
    private Toolbar toolbar;
    private View controls, backButton, forwardButton;
    private WebView webView;
    // This browser opens no menu; the handler's back key asks whether one is showing.
    private final PopupWindow menuPopup = new PopupWindow();

    public static void start(Activity activity, String url, int toolbarColor, String option, String animeId, String episodeId) {
        // A download from the page is named after the anime and the episode, as stored when their card was shown.
        AnimeRepository store = new AnimeRepository(activity);
        AnimeEntry anime = store.findAnimeById(Integer.parseInt(animeId));
        EpisodeRecord episode = store.findEpisodeById(Integer.parseInt(episodeId));
        Intent intent = new Intent(activity, MyAdBlocksWebViewActivity.class);
        intent.putExtra("video_url", url);
        intent.putExtra("toolbar_color", toolbarColor);
        intent.putExtra("player", option);
        intent.putExtra("anime", anime != null ? anime.getNameKey() : "anime");
        intent.putExtra("episode", episode != null ? episode.getTitle() : "episodio");
        intent.putExtra("anime_id", animeId);
        intent.putExtra("episode_id", episodeId);
        intent.putExtra("operation", 0);
        activity.startActivity(intent);
    }

    // ProWebViewActivity's layout comes included under the toolbar.
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_my_ad_blocks_web_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hitTestHandler = new HitTestHandler(this, this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getIntent().getIntExtra("toolbar_color", 0));
        controls = findViewById(R.id.ll_controls);
        backButton = findViewById(R.id.iv_back);
        forwardButton = findViewById(R.id.iv_forward);
        webView = findViewById(R.id.webview);
        backButton.setOnClickListener(v -> goBack());
        forwardButton.setOnClickListener(v -> webView.goForward());
        webView.setOnLongClickListener(v -> {
            hitTestHandler.showContextMenu(webView.getHitTestResult());
            return true;
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                hitTestHandler.showPage(title, view.getUrl());
                hitTestHandler.updateButtons(view.canGoBack(), view.canGoForward());
            }
        });
    }

    @Override
    public void onBackPressed() {
        hitTestHandler.handleBack(menuPopup, webView);
    }

    @Override
    public void close() {
        super.onBackPressed();
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void hideAllControls() {
        controls.setVisibility(View.GONE);
    }

    @Override
    public void resetButtons() {
        controls.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideForwardButton() {
        forwardButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showForwardButton() {
        forwardButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUrl(String url) {
        toolbar.setSubtitle(url);
    }

    @Override
    public void setTitle2(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void showToast(Toast toast) {
        toast.show();
    }

    @Override
    public void hideMenu() {
        menuPopup.dismiss();
    }

    @Override
    public void sendEmail(String url) {
        hitTestHandler.launchIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + url)));
    }

    @Override
    public void copyLink(String url) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(url, url));
    }

    @Override
    public void saveLink(String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            Toast.makeText(this, "No se puede descargar este archivo.", Toast.LENGTH_LONG).show();
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void openImage(String url) {
        webView.loadUrl(url);
    }
}
