package app.anime.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.Chapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** Favourites (nav_favorites), signed out: the tabs of the local store, a tap, the remove modes. */
@RunWith(PhoneHost.class)
public class FavoritesFragmentTest {
    private StubServer server;
    private Context context;
    private AnimeRepository store;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        ServerSetup.seed(context, server);
        store = new AnimeRepository(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An anime put on list kind (1 favourites, 2 following, 3 watch later, 4 finished) as the recents do. */
    private void list(int kind, int id, String name) {
        store.upsertAnime(new Chapter(id * 100 + 1, name, 0, "", "1", "2024-01-01", id, "png", "png", false, false, 0));
        store.setFavorite(kind, id, true);
    }

    /** The tab page of that list (0 to 4). */
    private static Fragment tab(MainActivity main, int index) throws InterruptedException {
        Fragment host = Drawer.current(main);
        ((ViewPager) host.getView().findViewById(R.id.pager)).setCurrentItem(index);
        Fragment[] page = new Fragment[1];
        Drawer.waitFor(() -> {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt("index_data") == index && f.getView() != null) page[0] = f;
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static RecyclerView rows(Fragment page) {
        return page.getView().findViewById(R.id.reciclador);
    }

    private static String count(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.tv_qty)).getText().toString();
    }

    @Test
    public void favouritesAndLastSeenComeFromTheStoreAndATapOpensTheDetail() throws Exception {
        list(1, 2, "Jardín de Papel");
        list(1, 1, "Cielo de Acero");
        // An episode marked seen (as the recents' eye does) is in the "Últimos 30 vistos" tab.
        store.upsertEpisode(new Chapter(103, "Cielo de Acero", 0, "", "3", "2024-04-17", 1, "png", "png", false, false, 0));
        store.setEpisodeSeen(store.findEpisodeById(103), true);
        MainActivity main = Drawer.open(R.id.nav_favorites);
        RecyclerView seen = rows(tab(main, 4));
        Drawer.waitFor(() -> seen.getChildCount() == 1);
        assertEquals("Episodio 3", ((TextView) seen.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_episode)).getText().toString());

        Fragment favourites = tab(main, 0);
        RecyclerView rows = rows(favourites);
        Drawer.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Tienes 2 Favoritos", count(favourites));
        assertEquals("Cielo de Acero", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nombre)).getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_row).performClick();
        Drawer.idle();
        assertTrue(Drawer.current(main) instanceof AnimeDetailFragment2);
        assertEquals(1, Drawer.current(main).getArguments().getInt("id"));
    }

    @Test
    public void aLongPressRemovesOnlyWhenRemovingIsOn() throws Exception {
        list(2, 3, "Noche Escarlata");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_remove_favorites_and_more_new), "2").commit();
        MainActivity main = Drawer.open(R.id.nav_favorites);
        Fragment following = tab(main, 1);
        RecyclerView rows = rows(following);
        Drawer.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Estás siguiendo 1 series", count(following));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_row).performLongClick();
        Drawer.idle();
        assertEquals(1, rows.getAdapter().getItemCount());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_remove_favorites_and_more_new), "0").commit();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_row).performLongClick();
        Drawer.idle();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals("Estás siguiendo 0 series", count(following));
        assertFalse(store.getFollowedAnimes().size() > 0);

        // Nothing followed any more: the tab says so.
        main = Drawer.open(R.id.nav_favorites);
        assertEquals("Estás siguiendo 0 series", count(tab(main, 1)));
    }

    @Test
    public void aFavouriteRemovedThroughTheServerLeavesTheCountRight() throws Exception {
        list(1, 2, "Jardín de Papel");
        list(1, 1, "Cielo de Acero");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_remove_favorites_and_more_new), "0").commit();
        Fragment favourites = tab(Drawer.open(R.id.nav_favorites), 0);
        RecyclerView rows = rows(favourites);
        Drawer.waitFor(() -> rows.getChildCount() == 2);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_row).performLongClick();
        Drawer.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Tienes 1 Favoritos", count(favourites));
    }
}
