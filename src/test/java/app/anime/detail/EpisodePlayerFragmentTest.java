package app.anime.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.ExoPlayerActivity;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.MyAdBlocksWebViewActivity;
import aplicaciones.paleta.legionanime.activities.ui.ProVideoActivity;
import aplicaciones.paleta.legionanime.activities.ui.VideoActivity;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** The episode screen, opened as for a pushed episode: its providers (v1/episode_links) and their players. */
@RunWith(PhoneHost.class)
public class EpisodePlayerFragmentTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ServerSetup.seed(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity openEpisode(int episodeId) {
        Intent pushed = new Intent(context, MainActivity.class).putExtra("goTo", "video").putExtra("id_ep", episodeId).putExtra("id_anime", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, pushed).setup().get();
        Drawer.idle();
        assertTrue(Drawer.current(main) instanceof EpisodePlayerFragment);
        return main;
    }

    private RecyclerView providers(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.rv_providers);
        Drawer.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void eachProviderOpensThePlayerOfItsLinkKind() throws Exception {
        MainActivity main = openEpisode(101);
        RecyclerView list = providers(main);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Episodio 1", ((TextView) main.findViewById(R.id.tv_episode)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(ProVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("FMP4", player.getStringExtra("player"));
        assertEquals("4", player.getStringExtra("type_video"));
        assertEquals("102", player.getStringExtra("next_episode_id"));
        // FMP4's page loads (no ad host), the video it names asks for a player, and "Usar siempre" is kept.
        String video = server.base() + "media/101.mp4";
        WebView web = Robolectric.buildActivity(ProVideoActivity.class, player).setup().get().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertNull(client.shouldInterceptRequest(web, player.getStringExtra("video_url")));
        client.onLoadResource(web, video);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Elija una opción de las 7 :", shadowOf(choice).getTitle().toString());
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProVideoActivity again = Robolectric.buildActivity(ProVideoActivity.class, player).setup().get();
        web = again.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onLoadResource(web, video);
        assertSame(choice, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ExoPlayerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        player = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAdBlocksWebViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(server.base() + "embed/101", player.getStringExtra("video_url"));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherLanguageOpensThatVersionOfTheEpisode() throws Exception {
        MainActivity main = openEpisode(101);
        providers(main);
        Spinner languages = main.findViewById(R.id.sp_languages);
        assertEquals(2, languages.getAdapter().getCount());
        // The user picks the second language of the spinner.
        languages.getOnItemSelectedListener().onItemSelected(languages, null, 1, 1);
        Drawer.idle();
        assertEquals(5, Drawer.current(main).getArguments().getInt("anime_id"));
        providers(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(server.base() + "embed/501", shadowOf(main).getNextStartedActivity().getStringExtra("video_url"));
        // To the report form and back: the same episode of that version.
        main.findViewById(R.id.iv_flagx_above).performClick();
        Drawer.idle();
        main.onBackPressed();
        Drawer.idle();
        assertEquals(501, Drawer.current(main).getArguments().getInt("id"));
        assertEquals(3, providers(main).getAdapter().getItemCount());
    }

    @Test
    public void theDownloadIconQueuesTheEpisodeFileUnderItsName() throws Exception {
        MainActivity main = openEpisode(101);
        providers(main);
        main.findViewById(R.id.iv_dwn_above).performClick();
        // "Descargar desde:" FMP4; its page names the video, which is downloaded "En memoria interna".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent player = shadowOf(main).getNextStartedActivity();
        WebView web = Robolectric.buildActivity(ProVideoActivity.class, player).setup().get().findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onLoadResource(web, server.base() + "media/101.mp4");
        AlertDialog ways = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Forma de descarga:", shadowOf(ways).getTitle().toString());
        shadowOf(ways).clickOnItem(1);
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(server.base() + "media/101.mp4", shadowOf(request).getUri().toString());
        assertTrue(String.valueOf(shadowOf(request).getDestination()).endsWith("/Cielo_de_Acero1.mp4"));
    }

    @Test
    public void theBarMarksSeenAndOpensCommentsHelpAndShare() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.key_automatic_seen), true).apply();
        MainActivity main = openEpisode(101);
        providers(main);
        // Automatic marking stored the episode as seen; the eye toggles it back.
        assertTrue(new AnimeRepository(context).findEpisodeById(101).isSeen());
        main.findViewById(R.id.iv_seen_above).performClick();
        assertFalse(new AnimeRepository(context).findEpisodeById(101).isSeen());

        main.findViewById(R.id.iv_comment_above).performClick();
        assertEquals("e101", shadowOf(main).getNextStartedActivity().getStringExtra("comment"));
        main.findViewById(R.id.iv_help_above).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("outer", 0));
        shadowOf(main).clickMenuItem(R.id.share);
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("Ve episodio 1 de Cielo de Acero en legión anime"));
        // The flag opens the contact form with the report begun.
        main.findViewById(R.id.iv_flagx_above).performClick();
        Drawer.idle();
        assertTrue(((TextView) main.findViewById(R.id.etComentario)).getText().toString().startsWith("El proveedor "));
    }

    @Test
    public void anEpisodeTheServerDoesNotKnowShowsItsMessage() throws Exception {
        MainActivity main = openEpisode(999);
        Drawer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No fue posible encontrar el episodio.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(((RecyclerView) main.findViewById(R.id.rv_providers)).getAdapter());
    }
}
