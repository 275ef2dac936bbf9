package app.anime.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.FbCommentsActivity;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.MediaFilesActivity;
import aplicaciones.paleta.legionanime.activities.ui.ProcessUriActivity;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.Chapter;
import app.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerSetup;
import stubserver.StubServer;

/** The detail screen of an anime, opened from a pushed or shared id: its data, lists, links and rating. */
@RunWith(PhoneHost.class)
public class AnimeDetailFragmentTest {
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

    /** MainActivity as a push notification or a shared link opens an anime. */
    static MainActivity openAnime(int id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("goTo", "synopsis").putExtra("id_anime", id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Drawer.waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_genres)).getChildCount() > 0);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theAnimeShowsItsDataAndItsListButtonsAndGenresWork() throws Exception {
        MainActivity main = openAnime(1);
        assertEquals("Cielo de Acero", text(main, R.id.tv_name));
        assertEquals("Hagane no Sora", text(main, R.id.tv_japanese_name));
        assertEquals("Una piloto novata defiende su ciudad flotante.", text(main, R.id.tv_synopsis));
        assertEquals("Ruta Estelar", text(main, R.id.tv_sequel));
        RecyclerView genres = main.findViewById(R.id.rv_genres);
        assertEquals(3, genres.getChildCount());

        // Rating needs a session: without one the login notice shows instead of the stars.
        main.findViewById(R.id.imageView_rating_scd).performClick();
        assertEquals(context.getString(R.string.necessary_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Follow, signed out: kept here only (not sent without a session), and a reload keeps it.
        main.findViewById(R.id.iv_follow).performClick();
        assertTrue(new AnimeRepository(context).findAnimeById(1).isFollowed());
        main.findViewById(R.id.iv_update).performClick();
        Drawer.waitFor(() -> main.findViewById(R.id.iv_update).getVisibility() == View.VISIBLE);
        assertTrue(new AnimeRepository(context).findAnimeById(1).isFollowed());

        // A genre opens the directory filtered by it.
        genres = main.findViewById(R.id.rv_genres);
        ((TextView) genres.getChildAt(1).findViewById(R.id.bn_genre)).performClick();
        Drawer.idle();
        DirectoryFragment directory = (DirectoryFragment) Drawer.current(main);
        assertEquals("2", directory.getArguments().getString("genre"));
    }

    @Test
    public void aSingleRecommendationStillShowsTheAnime() throws Exception {
        new AppPreferences().setRecommendations(context, "53--One Piece");
        MainActivity main = openAnime(1);
        assertEquals("Cielo de Acero", text(main, R.id.tv_name));
        assertEquals("One Piece", text(main, R.id.tv_aleatory_one));
    }

    @Test
    public void relatedCommentsMoreInfoAndShareOpenWhatTheyName() throws Exception {
        // The open/ending module flag, as the recents screen stores it from the server's modules.
        new AppPreferences().setPlayerOption(context, "1", 19);
        MainActivity main = openAnime(1);

        main.findViewById(R.id.iv_comment).performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(FbCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("a1", comments.getStringExtra("comment"));

        main.findViewById(R.id.iv_more_info).performClick();
        Intent songs = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaFilesActivity.class.getName(), songs.getComponent().getClassName());
        assertEquals(1, songs.getIntExtra("id", 0));

        // The shared link names the anime and opens it again through ProcessUriActivity.
        shadowOf(main).clickMenuItem(R.id.share);
        String text = shadowOf(main).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(0, text.indexOf('\n'));
        assertTrue(link.startsWith("http://share.example?msg=cielo_de_acero&v="));
        ProcessUriActivity opener = Robolectric.buildActivity(ProcessUriActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertEquals("1", shadowOf(opener).getNextStartedActivity().getStringExtra("push_idAnime"));

        // The sequel opens its own detail screen.
        main.findViewById(R.id.ll_sequel).performClick();
        Drawer.idle();
        assertEquals(4, Drawer.current(main).getArguments().getInt("id"));
    }

    @Test
    public void aFinishedFavouriteOpensFromTheStoreAndOneWithoutStoredDetailsFromTheServer() throws Exception {
        // Put on the favourites from a recents row: a bare entry, without details.
        AnimeRepository store = new AnimeRepository(context);
        store.upsertAnime(new Chapter(301, "1", 0, "", "1", "", 3, "png", "png", false, false, 0));
        store.setFavorite(3, true);
        MainActivity bare = openAnime(3);
        assertFalse(AnimeDetailFragment2.usingCache);
        assertEquals("Noche Escarlata", text(bare, R.id.tv_name));

        MainActivity first = openAnime(2);
        first.findViewById(R.id.iv_favorite).performClick();
        // No next episode (finished): the next visit reads what the first one stored.
        MainActivity again = openAnime(2);
        assertTrue(AnimeDetailFragment2.usingCache);
        assertEquals("Dos estudiantes cuidan un jardín que solo florece de noche.", text(again, R.id.tv_synopsis));
        assertEquals("880", text(again, R.id.tv_seens));
        AnimeDetailFragment2.pager.setCurrentItem(1);
        Drawer.idle();
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rv_episodes)).getChildCount());
    }

    @Test
    public void aRatingWithoutStarsIsRefusedAndOneWithStarsShowsTheNewAverage() throws Exception {
        new AppPreferences().saveSession(context, "token", "demo@example.com", 1);
        MainActivity main = openAnime(2);
        String average = text(main, R.id.textView_ratingCount_scd);

        // Sent without touching the stars: the server refuses, its message shows, the average stays.
        rate(main, 0);
        Drawer.waitFor(() -> snackbar(main) != null);
        assertEquals("Elige una calificación de 1 a 5 estrellas.", snackbar(main));
        assertEquals(average, text(main, R.id.textView_ratingCount_scd));

        rate(main, 1);
        Drawer.waitFor(() -> !average.equals(text(main, R.id.textView_ratingCount_scd)));
        assertEquals("Gracias por calificar.", ShadowToast.getTextOfLatestToast());
        assertTrue(Float.parseFloat(text(main, R.id.textView_ratingCount_scd)) < Float.parseFloat(average));
    }

    private static void rate(MainActivity main, int stars) {
        main.findViewById(R.id.imageView_rating_scd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar_dialogbox_comment)).setRating(stars);
        dialog.findViewById(R.id.button_dialogBox_rating).performClick();
    }

    private static String snackbar(MainActivity main) {
        TextView message = main.findViewById(com.google.android.material.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }
}
