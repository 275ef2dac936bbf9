/*
 * Implements Realm's migration hook, which receives the stored schema version and the target one,
 * and moves the stored schema forward in ordered steps. Each block handles one older version,
 * passes field names with their Java types to the Anime or EpisodeSeen schema, and then raises
 * oldVersion so that the later blocks also run.
 */
package aplicaciones.paleta.legionanime.controllers;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class AnimeRealmMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.s();

        // The blocks must stay in ascending order. A store at version 1 goes through every block
        // in turn, because each block lifts oldVersion to the bound that the next block tests.
        if (oldVersion < 2) {
            RealmObjectSchema animeSchema = schema.a("Anime");
            animeSchema.a("synopsis", String.class);
            animeSchema.a("alternative_name", String.class);
            animeSchema.a("japanese_name", String.class);
            animeSchema.a("start_date", String.class);
            animeSchema.a("end_date", String.class);
            animeSchema.a("duration", String.class);
            animeSchema.a("season", String.class);
            animeSchema.a("episodes", int.class);
            animeSchema.a("seens", String.class);
            animeSchema.a("genres", String.class);
            animeSchema.a("type", String.class);
            animeSchema.a("status", String.class);
            animeSchema.a("sequel", String.class);
            animeSchema.a("prequel", String.class);
            animeSchema.a("next_episode_date", long.class);
            animeSchema.a("last_episode_date", long.class);
            animeSchema.a("prequel_id", int.class);
            animeSchema.a("sequel_id", int.class);
            animeSchema.a("is_saved", boolean.class);
            animeSchema.a("episode_list", String.class);
            oldVersion = 2;
        }

        if (oldVersion < 3) {
            RealmObjectSchema animeSchema = schema.a("Anime");
            animeSchema.a("rating", float.class);
            oldVersion = 3;
        }

        if (oldVersion < 4) {
            // Only this step touches EpisodeSeen: it passes a last_seen long and names favorite in
            // the d call.
            RealmObjectSchema episodeSchema = schema.a("EpisodeSeen");
            episodeSchema.a("last_seen", long.class);
            episodeSchema.d("favorite");
            oldVersion = 4;
        }

        if (oldVersion < 5) {
            RealmObjectSchema animeSchema = schema.a("Anime");
            animeSchema.a("kind_content", int.class);
            oldVersion = 5;
        }

        // This block tests equality rather than a bound, yet any start at 5 or below reaches it,
        // because the steps above set oldVersion to 5. A store already at 6 skips it. Example:
        // starting at 3, the blocks for 4 and 5 run, and then this one runs too.
        if (oldVersion == 5) {
            RealmObjectSchema animeSchema = schema.a("Anime");
            animeSchema.a("mal_id", int.class);
            animeSchema.a("has_oped", int.class);
            animeSchema.a("studios", String.class);
        }
    }
}
