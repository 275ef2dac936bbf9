package app.anime.detail;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import app.util.AppPreferences;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** Favourites (nav_favorites), signed in: the "+" button's filter sheet asks the server for the matching lists. */
@RunWith(PhoneHost.class)
public class FavoritesFilterTest {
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

    /** Rows of the favourites tab. */
    private static RecyclerView favourites(MainActivity main) throws InterruptedException {
        Fragment host = Drawer.current(main);
        ((ViewPager) host.getView().findViewById(R.id.pager)).setCurrentItem(0);
        RecyclerView[] rows = new RecyclerView[1];
        Drawer.waitFor(() -> {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f.getArguments() != null && f.getArguments().getInt("index_data") == 0 && f.getView() != null) rows[0] = f.getView().findViewById(R.id.reciclador);
            }
            return rows[0] != null && rows[0].getChildCount() > 0;
        });
        return rows[0];
    }

    @Test
    public void theSheetsFilterListsOnlyTheMatchingFavourites() throws Exception {
        // Two favourites kept on the server for this session (list 1).
        new AppPreferences().saveSession(context, "token", "demo@example.com", 1);
        for (int id : new int[] {1, 2}) {
            HttpURLConnection post = (HttpURLConnection) new URL(server.base() + "v1/my_anime?kind=1&status=1&anime_id=" + id).openConnection();
            post.setRequestMethod("POST");
            assertEquals(200, post.getResponseCode());
        }
        MainActivity main = Drawer.open(R.id.nav_favorites);
        assertEquals(2, favourites(main).getAdapter().getItemCount());

        Drawer.current(main).getView().findViewById(R.id.fab).performClick();
        Drawer.idle();
        Dialog sheet = ((DialogFragment) Drawer.current(main).getChildFragmentManager().findFragmentByTag("dialog_fragment")).getDialog();
        ((TextView) sheet.findViewById(io.bravovia.R.id.search_src_text)).setText("cielo");
        sheet.findViewById(R.id.bn_filter).performClick();
        Drawer.waitFor(() -> {
            RecyclerView rows = main.findViewById(R.id.reciclador);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
        });
        RecyclerView rows = favourites(main);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Cielo de Acero", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nombre)).getText().toString());
    }
}
