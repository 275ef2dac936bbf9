package app.anime.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.MyAdBlocksWebViewActivity;
import aplicaciones.paleta.legionanime.activities.ui.ProVideoActivity;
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
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Episodio 1", ((TextView) main.findViewById(R.id.tv_episode)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(ProVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("FMP4", player.getStringExtra("player"));
        assertEquals("4", player.getStringExtra("type_video"));
        assertEquals("102", player.getStringExtra("next_episode_id"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        player = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAdBlocksWebViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(server.base() + "embed/101", player.getStringExtra("video_url"));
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
