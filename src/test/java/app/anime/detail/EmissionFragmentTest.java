package app.anime.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

import stubserver.ServerSetup;
import stubserver.StubServer;

/** Emission (nav_slideshow): the airing anime of v1/emissions by day, a search within them, a tap. */
@RunWith(PhoneHost.class)
public class EmissionFragmentTest {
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

    private static RecyclerView list(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.reciclador);
        Drawer.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void airingAnimeShowTheirDayAndATapOpensTheDetail() throws Exception {
        MainActivity main = Drawer.open(R.id.nav_slideshow);
        RecyclerView list = list(main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Cielo de Acero", text(list, 0, R.id.nombre));
        assertEquals("Miércoles", text(list, 0, R.id.visitas));
        assertEquals("Viernes", text(list, 1, R.id.visitas));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_row).performClick();
        Drawer.idle();
        assertTrue(Drawer.current(main) instanceof AnimeDetailFragment2);
        assertEquals(1, Drawer.current(main).getArguments().getInt("id"));
    }

    @Test
    public void aSearchWithNoMatchSaysSo() throws Exception {
        MainActivity main = Drawer.open(R.id.nav_slideshow);
        list(main);
        EditText search = shadowOf(main).getOptionsMenu().findItem(R.id.search).getActionView().findViewById(R.id.search_src_text);
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String message = context.getString(R.string.coincidences_not_found);
        Drawer.waitFor(() -> Drawer.shows(main.getWindow().getDecorView(), message));
        assertTrue(Drawer.shows(main.getWindow().getDecorView(), message));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.reciclador)).getAdapter().getItemCount());
    }
}
