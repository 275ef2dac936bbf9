package aplicaciones.paleta.legionanime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import aplicaciones.paleta.legionanime.models.AnimeEntry;
import aplicaciones.paleta.legionanime.models.EpisodeRecord;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The local library (Realm stand-in) as AnimeRepository uses it: the list flags and their queries,
 * episodes marked seen, what is left after a restart, and the upgrade of an older file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryStoreTest {
    private Realm realm;

    @Before
    public void setUp() {
        // As AppController.onCreate sets up the store.
        Realm.b(RuntimeEnvironment.getApplication());
        Realm.b(new RealmConfiguration.Builder().a("legion.realm").a(6L).a(new AnimeRealmMigration()).a());
        realm = Realm.w();
    }

    private AnimeEntry anime(int id) {
        RealmQuery<AnimeEntry> query = realm.b(AnimeEntry.class);
        query.a("id", id);
        return query.d();
    }

    private RealmResults<AnimeEntry> list(String flag) {
        RealmQuery<AnimeEntry> query = realm.b(AnimeEntry.class);
        query.a(flag, true);
        query.a("name");
        return query.c();
    }

    private void restart() {
        // Every holder closes, as when the process ends; the next open reads the file.
        realm.close();
        realm.close();
        realm = Realm.w();
    }

    @Test
    public void listFlagsAreQueriedByTheirStoredNamesAndOutliveARestart() {
        realm.a(r -> {
            for (String name : new String[] {"Naruto", "Bleach", "Akira"}) {
                AnimeEntry entry = r.a(AnimeEntry.class);
                entry.setId(name.length() + name.charAt(0));
                entry.setNameKey(name);
            }
        });
        int naruto = 6 + 'N', bleach = 6 + 'B', akira = 5 + 'A';
        realm.a(r -> {
            anime(naruto).setDeleted(true);
            anime(bleach).setDeleted(true);
            anime(naruto).setLocked(true);
            anime(akira).setNotified(true);
            anime(bleach).setSynced(true);
            anime(bleach).setFavorite(true);
        });
        restart();

        RealmResults<AnimeEntry> favorites = list("favorite");
        assertEquals(2, favorites.size());
        assertEquals("Bleach", favorites.get(0).getNameKey());
        assertEquals("Naruto", favorites.get(1).getNameKey());
        assertEquals(naruto, list("follow").get(0).getId());
        assertEquals(akira, list("watch_after").get(0).getId());
        assertEquals(bleach, list("seen").get(0).getId());
        AnimeEntry entry = anime(naruto);
        assertTrue(entry.isFavorite() && entry.isFollowed() && !entry.isWaitingList() && !entry.isFinished());

        realm.a(r -> anime(bleach).setDeleted(false));
        assertEquals(1, list("favorite").size());
        // buildLibraryJson: any of the four flags.
        RealmQuery<AnimeEntry> any = realm.b(AnimeEntry.class);
        any.a();
        any.a("favorite", true);
        any.e();
        any.a("follow", true);
        any.e();
        any.a("watch_after", true);
        any.e();
        any.a("seen", true);
        any.b();
        assertEquals(3, any.c().size());
    }

    @Test
    public void aFailedWriteKeepsNothingOfIt() {
        try {
            realm.a(r -> {
                r.a(AnimeEntry.class).setId(9);
                Integer.parseInt("x");
            });
            fail();
        } catch (NumberFormatException expected) {
        }
        assertNull(anime(9));
        restart();
        assertNull(anime(9));
    }

    @Test
    public void episodesAreMarkedSeenAndUnseen() {
        realm.a(r -> {
            for (int id = 1; id <= 3; id++) {
                EpisodeRecord record = r.a(EpisodeRecord.class);
                record.setEpisodeId(id);
                record.setAnimeId(50);
            }
        });
        for (int id = 1; id <= 3; id++) {
            RealmQuery<EpisodeRecord> query = realm.b(EpisodeRecord.class);
            query.a("id", id);
            EpisodeRecord record = query.d();
            realm.a(r -> record.setSeen(true));
        }
        RealmQuery<EpisodeRecord> second = realm.b(EpisodeRecord.class);
        second.a("id", 2);
        EpisodeRecord record = second.d();
        realm.a(r -> record.setSeen(false));
        restart();
        RealmQuery<EpisodeRecord> seen = realm.b(EpisodeRecord.class);
        seen.a("seen", true);
        RealmResults<EpisodeRecord> rows = seen.c();
        assertEquals(2, rows.size());
        assertEquals(3, rows.get(1).getEpisodeId());
    }

    @Test
    public void anOlderFileIsMigratedAndKeepsItsLibrary() throws Exception {
        realm.close();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.realm");
        Files.write(file.toPath(), ("{\"version\":3,\"Anime\":[{\"id\":7,\"name\":\"Akira\",\"favorite\":true}],"
                + "\"EpisodeSeen\":[{\"id\":70,\"seen\":true,\"favorite\":true}]}").getBytes(StandardCharsets.UTF_8));
        RealmConfiguration config = new RealmConfiguration.Builder().a("old.realm").a(6L).a(new AnimeRealmMigration()).a();
        realm = Realm.getInstance(config);

        JSONObject stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(6, stored.getInt("version"));
        assertFalse(stored.getJSONArray("EpisodeSeen").getJSONObject(0).has("favorite"));
        assertEquals(0, stored.getJSONArray("Anime").getJSONObject(0).getInt("mal_id"));
        assertEquals("Akira", list("favorite").get(0).getNameKey());

        // AppController.compactRealm: copied out, opened at version 0 and copied back.
        File copy = new File(file.getParentFile(), "default-compacted.realm");
        realm.a(copy);
        realm.close();
        Realm compacted = Realm.getInstance(new RealmConfiguration.Builder().a("default-compacted.realm").a(0L).a());
        file.delete();
        compacted.a(file);
        compacted.close();
        realm = Realm.getInstance(config);
        assertEquals("Akira", list("favorite").get(0).getNameKey());
        assertEquals(6, new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getInt("version"));
    }
}
