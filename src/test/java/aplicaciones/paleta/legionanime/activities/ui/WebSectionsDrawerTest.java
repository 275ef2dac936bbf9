package aplicaciones.paleta.legionanime.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import aplicaciones.paleta.legionanime.R;

import app.fragments.NewsWebFragment;
import app.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** The drawer's web items start the screens (with the extras) that their own tests start from. */
@RunWith(PhoneHost.class)
public class WebSectionsDrawerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MainActivity main;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks a drawer item as a user can: only one that shows. */
    private Intent pick(int navItem) {
        MenuItem item = main.navigationView.getMenu().findItem(navItem);
        assertTrue(item.isVisible());
        main.onNavigationItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void drawerOpensTheWebSections() throws Exception {
        server = StubServer.start();
        ServerSetup.seed(context, server);
        AppPreferences prefs = new AppPreferences();
        prefs.setPlayerOption(context, "1|" + new StringBuilder("https://www.himitsu.example/").reverse()
                + "," + new StringBuilder("https://m.animeflash.example/").reverse(), 25);
        // The forum and the store show when the server's "fro" module, kept as player option 6, is "1".
        prefs.setPlayerOption(context, "1", 6);
        // The chat shows with player option 24 on; the recents show manga and the domains to a
        // signed-in user, the domains with the language code "himitsu" (kept in option 16 too, so
        // the server base still applies).
        prefs.saveSession(context, "token", "demo@example.com", 1);
        prefs.setPlayerOption(context, "1|legion", 24);
        prefs.setPlayerOption(context, "1", 12);
        prefs.setPlayerOption(context, "himitsu", 16);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_la_code), "himitsu").apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ChatActivity.class.getName(), started(pick(R.id.nav_chat)));
        assertEquals(MangaActivity.class.getName(), started(pick(R.id.nav_manga)));
        assertNotNull(pick(R.id.nav_older).getData());
        assertNotNull(pick(R.id.nav_fan_group).getData());
        // the store opens outside the app unless player option 8 is "1"
        assertEquals("https://portal.example/tienda", started(pick(R.id.nav_store)));
        prefs.setPlayerOption(context, "1", 8);
        assertEquals(11, pick(R.id.nav_store).getIntExtra("section", 0));
        assertEquals(12, pick(R.id.nav_foro).getIntExtra("section", 0));
        pick(R.id.nav_news);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsWebFragment);

        // Music shows from player option 12; it warns first, then plays a random opening.
        assertNull(pick(R.id.nav_music));
        AlertDialog music = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        music.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opening = shadowOf(main).getNextStartedActivity();
        assertEquals(ProVideoActivity.class.getName(), started(opening));
        assertEquals("RANDOM", opening.getStringExtra("player"));

        pick(R.id.nav_domain);
        AlertDialog sources = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("animeflash", sources.getListView().getAdapter().getItem(1).toString());
        shadowOf(sources).clickOnItem(1);
        sources.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent domain = shadowOf(main).getNextStartedActivity();
        assertEquals(DomainActivity.class.getName(), started(domain));
        assertEquals(1, domain.getIntExtra("option", -1));
    }
}
