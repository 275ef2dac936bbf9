package aplicaciones.paleta.legionanime.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import aplicaciones.paleta.legionanime.models.AnimeEntry;
import aplicaciones.paleta.legionanime.models.Episode;
import aplicaciones.paleta.legionanime.models.FeaturedEpisode;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

/**
 * The local library: the four lists, episodes marked seen, saved details, what is left after a
 * restart, and the upgrade and compaction of the store's file.
 */
@RunWith(PhoneHost.class)
public class AnimeRepositoryTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static RealmConfiguration config(String name, long version) {
        return new RealmConfiguration.Builder().a(name).a(version).a(new AnimeRealmMigration()).a();
    }

    /** Every holder of the file closes (AppController's too), as when the process ends; the next one reads the file. */
    private AnimeRepository restart(int repositories) {
        Realm realm = Realm.w();
        for (int i = 0; i <= repositories + 1; i++) realm.close();
        return new AnimeRepository(context);
    }

    private static List<String> names(List<AnimeEntry> entries) {
        List<String> names = new ArrayList<>();
        for (AnimeEntry entry : entries) names.add(entry.getNameKey());
        return names;
    }

    private static JSONObject details(String name) throws JSONException {
        JSONObject map = new JSONObject();
        for (String key : ("synopsis alternative_name japanese_name type start_date end_date duration genres season"
                + " seens mal_id studios has_oped sequel prequel rating kind_content status ext extCover").split(" ")) {
            map.put(key, "");
        }
        return map.put("name", name).put("next_episode_date", "0").put("last_episode_date", "0");
    }

    @Test
    public void listsFollowTheFlagsAndOutliveARestart() throws Exception {
        AnimeRepository repository = new AnimeRepository(context);
        repository.saveCover(1, null, 0, "Naruto");
        repository.saveCover(2, null, 0, "Bleach");
        repository.saveCover(3, null, 0, "Akira");
        repository.setFavorite(1, true);
        repository.setFavorite(2, true);
        repository.setFollowed(1, true);
        repository.setWatchAfter(3, true);
        repository.setSeen(2, true);
        repository = restart(1);

        assertEquals(Arrays.asList("Bleach", "Naruto"), names(repository.getFavoriteAnimes()));
        assertEquals(Arrays.asList("Naruto"), names(repository.getFollowedAnimes()));
        assertEquals(Arrays.asList("Akira"), names(repository.getWatchAfterAnimes()));
        assertEquals(Arrays.asList("Bleach"), names(repository.getSeenAnimes()));
        AnimeEntry naruto = repository.findAnimeById(1);
        assertTrue(naruto.isFavorite() && naruto.isFollowed() && !naruto.isWaitingList() && !naruto.isFinished());

        // Removed on the favourites screen: list 1, anime 2.
        repository.setFavorite(1, 2, false);
        assertEquals(Arrays.asList("Naruto"), names(repository.getFavoriteAnimes()));
        JSONObject sync = new JSONObject(repository.buildLibraryJson());
        assertEquals(3, sync.getJSONArray("response").length());
        assertTrue(sync.getJSONArray("response").getJSONObject(0).getBoolean("follow"));
    }

    @Test
    public void episodesAreMarkedSeenOneByOneAndAll() {
        AnimeRepository repository = new AnimeRepository(context);
        repository.saveCover(9, null, 0, "Akira");
        // Mark all, as EpisodesFragment does it for each episode of the list.
        for (int id = 1; id <= 35; id++) {
            repository.setEpisodeSeen(repository.upsertEpisodeFromItem(new Episode(id, "Episodio " + id, "", 0), 9), true);
        }
        repository.setEpisodeSeen(repository.findEpisodeById(35), false);
        repository = restart(1);

        assertTrue(repository.upsertEpisodeFromItem(new Episode(1, "Episodio 1", "", 0), 9).isSeen());
        assertFalse(repository.findEpisodeById(35).isSeen());
        assertEquals(34, repository.getSeenEpisodes().size());
        // The last 30 seen, newest first.
        List seen = repository.getSeenEpisodeList();
        assertEquals(30, seen.size());
        assertEquals(34, ((FeaturedEpisode) seen.get(0)).getEid());
        assertEquals("Akira", ((FeaturedEpisode) seen.get(0)).getAnimeName());
    }

    @Test
    public void aSeenEpisodeOfAnAnimeNotStoredLeavesTheOthersListed() {
        AnimeRepository repository = new AnimeRepository(context);
        repository.saveCover(9, null, 0, "Akira");
        repository.setEpisodeSeen(repository.upsertEpisodeFromItem(new Episode(1, "Episodio 1", "", 0), 9), true);
        repository.setEpisodeSeen(repository.upsertEpisodeFromItem(new Episode(2, "Episodio 1", "", 0), 42), true);
        List seen = repository.getSeenEpisodeList();
        assertEquals(1, seen.size());
        assertEquals(1, ((FeaturedEpisode) seen.get(0)).getEid());
    }

    @Test
    public void savedDetailsReadBackAndAFailedSaveKeepsNothing() throws Exception {
        AnimeRepository repository = new AnimeRepository(context);
        repository.saveAnime(5, details("Akira").put("synopsis", "Neo-Tokio").put("seens", "120"), "[{\"id\":1}]", 1);
        repository = restart(1);
        AnimeEntry akira = repository.findAnimeById(5);
        assertEquals("Neo-Tokio", akira.getSynopsis());
        assertEquals("120", akira.getSeens());
        assertEquals(1, akira.getEpisodes());
        assertEquals("[{\"id\":1}]", akira.getImageUrl());
        assertFalse(akira.isFavorite());

        try {
            repository.saveAnime(6, details("Akira 2").put("sequel", "Akira 3").put("sequel_id", "x"), "[]", 0);
            fail();
        } catch (NumberFormatException expected) {
        }
        assertNull(repository.findAnimeById(6));
    }

    @Test
    public void anOlderFileIsMigratedAndCompactedWithItsLibrary() throws Exception {
        File file = new File(context.getFilesDir(), "old.realm");
        Files.write(file.toPath(), ("{\"version\":3,\"Anime\":[{\"id\":7,\"name\":\"Akira\",\"favorite\":true}],"
                + "\"EpisodeSeen\":[{\"id\":70,\"seen\":true,\"favorite\":true}]}").getBytes(StandardCharsets.UTF_8));
        Realm.b(config("old.realm", 6L));
        AnimeRepository repository = new AnimeRepository(context);
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(6, stored.getInt("version"));
        assertFalse(stored.getJSONArray("EpisodeSeen").getJSONObject(0).has("favorite"));
        assertEquals(0, stored.getJSONArray("Anime").getJSONObject(0).getInt("mal_id"));
        assertEquals(Arrays.asList("Akira"), names(repository.getFavoriteAnimes()));

        ((AppController) context).compactRealm("old.realm");
        repository = restart(1);
        assertEquals(Arrays.asList("Akira"), names(repository.getFavoriteAnimes()));
        assertEquals(6, new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getInt("version"));
    }
}
