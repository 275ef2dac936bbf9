package app.anime.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** The episodes tab of the detail screen: the list, seen marks, order, and the way to the player. */
@RunWith(PhoneHost.class)
public class EpisodesFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ServerSetup.seed(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity openEpisodes(int animeId) throws InterruptedException {
        MainActivity main = AnimeDetailFragmentTest.openAnime(animeId);
        AnimeDetailFragment2.pager.setCurrentItem(1);
        Drawer.idle();
        return main;
    }

    private static String row(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_name)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void episodesAreMarkedSeenOneByOneOrAllAndOpenThePlayer() throws Exception {
        MainActivity main = openEpisodes(1);
        RecyclerView list = main.findViewById(R.id.rv_episodes);
        assertEquals(3, list.getChildCount());
        AnimeRepository store = new AnimeRepository(context);

        list.getChildAt(1).findViewById(R.id.iv_seen).performClick();
        int second = idOf(row(list, 1));
        assertTrue(store.findEpisodeById(second).isSeen());

        // The order button turns the list around.
        String first = row(list, 0);
        main.findViewById(R.id.bn_order_by).performClick();
        Drawer.idle();
        list = main.findViewById(R.id.rv_episodes);
        assertEquals(first, row(list, 2));

        // "Visto" for all asks first; cancelled, nothing else is marked.
        Spinner all = main.findViewById(R.id.sp_all_as_seen);
        all.setSelection(1);
        Drawer.idle();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Drawer.idle();
        assertFalse(store.findEpisodeById(idOf(row(list, 0))).isSeen());
        all.setSelection(0);
        all.setSelection(1);
        Drawer.idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView shown = list;
        Drawer.waitFor(() -> shown.getVisibility() == android.view.View.VISIBLE && store.findEpisodeById(idOf(row(shown, 0))).isSeen());
        for (int i = 0; i < 3; i++) {
            assertTrue(store.findEpisodeById(idOf(row(list, i))).isSeen());
        }

        // A row opens the player for that episode.
        list.getChildAt(0).findViewById(R.id.ll_row).performClick();
        Drawer.idle();
        EpisodePlayerFragment player = (EpisodePlayerFragment) Drawer.current(main);
        assertEquals(1, player.getArguments().getInt("anime_id"));
        assertEquals(idOf(row(list, 0)), player.getArguments().getInt("id"));
    }

    @Test
    public void markingAnEpisodeSeenOffersToMarkTheEarlierOnes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.key_automatic_seen), true).apply();
        MainActivity main = openEpisodes(1);
        RecyclerView list = main.findViewById(R.id.rv_episodes);
        // Newest first: episode 3 on top; marking it offers to mark episodes 2 and 1.
        assertEquals("Episodio 3", row(list, 0));
        list.getChildAt(0).findViewById(R.id.iv_seen).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AnimeRepository store = new AnimeRepository(context);
        Drawer.waitFor(() -> store.findEpisodeById(101) != null && store.findEpisodeById(101).isSeen());
        assertTrue(store.findEpisodeById(102).isSeen());
        assertTrue(store.findEpisodeById(103).isSeen());
    }

    @Test
    public void oldestFirstMarkingAnEpisodeSeenMarksTheEarlierOnes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.key_automatic_seen), true).apply();
        MainActivity main = openEpisodes(1);
        main.findViewById(R.id.bn_order_by).performClick();
        Drawer.idle();
        RecyclerView list = main.findViewById(R.id.rv_episodes);
        assertEquals("Episodio 3", row(list, 2));
        list.getChildAt(2).findViewById(R.id.iv_seen).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AnimeRepository store = new AnimeRepository(context);
        Drawer.waitFor(() -> store.findEpisodeById(102) != null && store.findEpisodeById(102).isSeen());
        assertTrue(store.findEpisodeById(101).isSeen());
        assertTrue(store.findEpisodeById(102).isSeen());
    }

    private static int idOf(String rowTitle) {
        // Anime 1's episodes are 101, 102, 103 for "Episodio 1", "2", "3" in the catalog.
        return 100 + Integer.parseInt(rowTitle.substring("Episodio ".length()));
    }
}
