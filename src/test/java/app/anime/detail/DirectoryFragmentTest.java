package app.anime.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.adapters.SingleSpinnerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** Directory (nav_directory): v1/directories, a filter, the detail, and the filters kept on return. */
@RunWith(PhoneHost.class)
public class DirectoryFragmentTest {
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

    private static RecyclerView list(MainActivity host, int size) throws InterruptedException {
        RecyclerView list = host.findViewById(R.id.reciclador);
        Drawer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == size && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void aLetterFilterOpensTheDetailAndIsKeptOnReturn() throws Exception {
        MainActivity host = Drawer.open(R.id.nav_directory);
        assertEquals(5, list(host, 5).getAdapter().getItemCount());

        SingleSpinnerAdapter letter = host.findViewById(R.id.ss_letter);
        letter.onClick(null, 3);
        letter.onCancel(null);
        RecyclerView filtered = list(host, 2);
        assertEquals("Cielo de Acero", ((TextView) filtered.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nombre)).getText().toString());

        filtered.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_row).performClick();
        Drawer.idle();
        assertTrue(Drawer.current(host) instanceof AnimeDetailFragment2);
        assertEquals(1, Drawer.current(host).getArguments().getInt("id"));
        // The detail names the anime's studio from the directory's list of studios.
        Drawer.waitFor(() -> host.findViewById(R.id.tv_studio) != null);
        assertEquals("Estudio Sol", ((TextView) host.findViewById(R.id.tv_studio)).getText().toString());

        // Back to the directory: the stored list with the same filters, without asking the server.
        server.stop();
        host.onBackPressed();
        Drawer.idle();
        assertTrue(Drawer.current(host) instanceof DirectoryFragment);
        assertEquals(2, list(host, 2).getAdapter().getItemCount());
        assertEquals("C", ((Spinner) host.findViewById(R.id.ss_letter)).getSelectedItem());
        assertEquals("Todos", ((Spinner) host.findViewById(R.id.ss_studio)).getSelectedItem());
    }

    @Test
    public void theFirstPageIsKeptForTheNextStart() throws Exception {
        list(Drawer.open(R.id.nav_directory), 5);
        server.stop();
        assertEquals(5, list(Drawer.open(R.id.nav_directory), 5).getAdapter().getItemCount());
    }

    @Test
    public void theFabClearsAFilterWithoutAskingForAFurtherPage() throws Exception {
        MainActivity host = Drawer.open(R.id.nav_directory);
        list(host, 5);
        SingleSpinnerAdapter letter = host.findViewById(R.id.ss_letter);
        letter.onClick(null, 3);
        letter.onCancel(null);
        list(host, 2);
        host.findViewById(R.id.fab).performClick();
        assertEquals(5, list(host, 5).getAdapter().getItemCount());
        // Laying the list out asks for no further page: no answer "nothing more" lands.
        Thread.sleep(2000);
        Drawer.idle();
        assertTrue(!Drawer.shows(host.getWindow().getDecorView(), "Ya no hay más directorios por cargar."));
    }

    @Test
    public void aSearchWithNoResultSaysSo() throws Exception {
        MainActivity host = Drawer.open(R.id.nav_directory);
        list(host, 5);
        EditText search = shadowOf(host).getOptionsMenu().findItem(R.id.search).getActionView().findViewById(R.id.search_src_text);
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String message = "Ya no hay más directorios por cargar.";
        Drawer.waitFor(() -> Drawer.shows(host.getWindow().getDecorView(), message));
        assertTrue(Drawer.shows(host.getWindow().getDecorView(), message));
        assertEquals(0, ((RecyclerView) host.findViewById(R.id.reciclador)).getAdapter().getItemCount());
    }
}
