package app.anime.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.models.Episode2;

import e.a.a.database.DatabaseHelper;

import nl.qbusict.cupboard.CupboardFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** Notifications (nav_notification): the stored ones listed, opened and deleted. */
@RunWith(PhoneHost.class)
public class NotificationsFragmentTest {
    private StubServer server;
    private Context context;
    private SQLiteDatabase database;

    @Before
    public void setUp() throws Exception {
        // MainActivity starts on the recents, which ask the server.
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        ServerSetup.seed(context, server);
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RecyclerView list(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.rv_notifications_list);
        Drawer.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void storedNotificationsOpenTheirEpisodeOrAnimeAndCanBeDeleted() throws Exception {
        // As the notification extender stores what arrives.
        CupboardFactory.cupboard().withDatabase(database).put(new Episode2(103, "Nuevo episodio", "Cielo de Acero 3", 1, 1));
        CupboardFactory.cupboard().withDatabase(database).put(new Episode2(0, "Nuevo anime", "Ruta Estelar", 2, 4));
        MainActivity main = Drawer.open(R.id.nav_notification);
        RecyclerView list = list(main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Nuevo episodio", ((TextView) row(list, 0, R.id.tv_title)).getText().toString());
        assertEquals("Ver Anime", ((TextView) row(list, 1, R.id.bn_goto)).getText().toString());

        row(list, 1, R.id.bn_goto).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("synopsis", opened.getStringExtra("goTo"));
        assertEquals(4, opened.getIntExtra("id_anime", 0));

        main = Drawer.open(R.id.nav_notification);
        list = list(main);
        row(list, 0, R.id.bn_goto).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals("video", opened.getStringExtra("goTo"));
        assertEquals(103, opened.getIntExtra("id_ep", 0));

        row(list, 0, R.id.iv_remove).performClick();
        Drawer.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, CupboardFactory.cupboard().withDatabase(database).query(Episode2.class).list().size());
    }

    @Test
    public void withNothingStoredAWelcomeIsShown() throws Exception {
        RecyclerView list = list(Drawer.open(R.id.nav_notification));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bienvenido", ((TextView) row(list, 0, R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, row(list, 0, R.id.iv_remove).getVisibility());
    }
}
