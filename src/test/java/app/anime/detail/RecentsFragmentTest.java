package app.anime.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** Home (nav_home): the recent episodes of v1/recents, the stored list offline, a tap to the player. */
@RunWith(PhoneHost.class)
public class RecentsFragmentTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        ServerSetup.seed(context, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView showList(MainActivity host) throws InterruptedException {
        RecyclerView list = host.findViewById(R.id.reciclador);
        Drawer.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void recentEpisodesLoadAndATapOpensTheEpisode() throws Exception {
        MainActivity host = Drawer.open(R.id.nav_home);
        RecyclerView list = showList(host);
        // Six episodes of free content, newest first (the "Latino" ones are kind 1 and left out).
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Cielo de Acero", name(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Drawer.idle();
        assertTrue(Drawer.current(host) instanceof EpisodePlayerFragment);
        assertEquals(103, Drawer.current(host).getArguments().getInt("id"));
        assertEquals(1, Drawer.current(host).getArguments().getInt("anime_id"));
    }

    @Test
    public void aLongPressOpensOnlyTheAnime() throws Exception {
        MainActivity host = Drawer.open(R.id.nav_home);
        // Consumed, so no click follows it to the episode.
        assertTrue(showList(host).findViewHolderForAdapterPosition(0).itemView.performLongClick());
        Drawer.idle();
        assertTrue(Drawer.current(host) instanceof AnimeDetailFragment2);
    }

    @Test
    public void offlineEachCardLayoutShowsTheStoredList() throws Exception {
        showList(Drawer.open(R.id.nav_home));
        // The stored list is two hours old, so it is due for a download.
        context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit()
                .putLong("time_update_recents", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        for (String format : new String[] {"1", "2", "3"}) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.key_recents_format), format).commit();
            RecyclerView list = showList(Drawer.open(R.id.nav_home));
            assertEquals(context.getString(R.string.msg_has_not_internet), ShadowToast.getTextOfLatestToast());
            assertEquals(6, list.getAdapter().getItemCount());
            assertTrue(name(list, 0).startsWith("Cielo de Acero"));
        }
    }
}
