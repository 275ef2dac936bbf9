/*
 * Keeps a local Realm store of anime entries and episode records, and sends flag changes to a
 * remote API. Each write is a lambda handed to realm.a that looks the row up by id through
 * findAnimeById or findEpisodeById, then creates or updates it. Flag writes then call
 * notifyChange, which rotates preference slot 1 for anime flags or slot 5 for episode views.
 * Remote calls build an ApiRequestTask with this object as its callback, and only
 * asyncRequestCompleted reacts to a reply. buildLibraryJson and the query getters read the store
 * back.
 */
package aplicaciones.paleta.legionanime.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import aplicaciones.paleta.legionanime.models.AnimeEntry;
import aplicaciones.paleta.legionanime.models.AnimeState;
import aplicaciones.paleta.legionanime.models.Chapter;
import aplicaciones.paleta.legionanime.models.ContentItem;
import aplicaciones.paleta.legionanime.models.Episode;
import aplicaciones.paleta.legionanime.models.EpisodeExpandable;
import aplicaciones.paleta.legionanime.models.EpisodeRecord;
import aplicaciones.paleta.legionanime.models.FeaturedEpisode;
import aplicaciones.paleta.legionanime.models.ScheduleItem;

import app.api.ApiRequestTask;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.JsonResponse;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimeRepository implements ApiRequestTask.Callback2 {
    /**
     * This is the single Realm handle, obtained in the constructor and shared by every query and
     * write lambda in this class.
     */
    private Realm realm;
    /**
     * Used by notifyChange and asyncRequestCompleted. The startRemote methods use the context
     * passed to them instead.
     */
    private Context context;
    /**
     * Holds the latest ApiRequestTask, and each remote call replaces it.
     */
    private ApiRequestTask request;
    /**
     * Recreated on every notifyChange call.
     */
    private AppPreferences helper;

    /**
     * Rotates a preference slot after a change. For kind 1 or 5, a non-empty value in slot kind is
     * copied to slot -kind, and slot kind is then cleared. Example: kind 5 holding "x" ends with
     * -5 = "x" and 5 = "". An empty slot 5 leaves -5 as it was. Any other kind does nothing.
     */
    private void notifyChange(int kind) {
        helper = new AppPreferences();
        if (kind == 1) {
            String lastItem = helper.getLastFavoriteOrSeen(context, 1);
            if (!TextUtils.isEmpty(lastItem)) helper.setLastFavoriteOrSeen(context, lastItem, -1);
            helper.setLastFavoriteOrSeen(context, "", 1);
        } else if (kind == 5) {
            String lastItem = helper.getLastFavoriteOrSeen(context, 5);
            if (!TextUtils.isEmpty(lastItem)) helper.setLastFavoriteOrSeen(context, lastItem, -5);
            helper.setLastFavoriteOrSeen(context, "", 5);
        }
    }

    public AnimeRepository(Context context) {
        this.context = context;
        this.realm = Realm.w();
    }

    /**
     * Writes the flag through setDeleted and rotates slot 1, but only when an entry with this id
     * exists. Any exception is swallowed here, unlike setFollowed, setWatchAfter and setSeen,
     * which let exceptions reach the caller.
     */
    public void setFavorite(int id, boolean favorite) {
        try {
            realm.a(instance -> {
                AnimeEntry item = findAnimeById(id);
                if (item != null) {
                    item.setDeleted(favorite);
                    notifyChange(1);
                }
            });
        } catch (Exception ex) { }
    }

    /**
     * Same pattern as setFavorite, but through setLocked and with no exception handling.
     */
    public void setFollowed(int id, boolean follow) {
        realm.a(instance -> {
            AnimeEntry item = findAnimeById(id);
            if (item != null) {
                item.setLocked(follow);
                notifyChange(1);
            }
        });
    }

    /**
     * The start, retry and error callbacks are empty, so a failed request gives no feedback from
     * this class.
     */
    @Override
    public void asyncRequestStarted(int subject, int requestCode) {

    }

    @Override
    public void asyncRequestTryAgain(int subject, int attempts, int requestCode) {

    }

    @Override
    public void asyncRequestCompleted(JSONObject result, int subject, int requestCode) {
        try {
            final AppUtils utils = new AppUtils(context);
            ArrayList<Object> results = utils.parseResponse(String.valueOf(result), 0, "Sin contenido");
            if (!(Boolean) results.get(0)) {
                Toast.makeText(context, results.get(1).toString(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void asyncRequestWithError(String error, int subject, int requestCode) {

    }

    /**
     * Sends id and favorite as "1" or "0", only when the first session value parses to a non-zero
     * integer. Passing this object as the callback routes the reply to asyncRequestCompleted. A
     * missing or non-numeric session value is caught, and nothing is sent.
     */
    public void startRemoteRequest(int id, boolean favorite, Context context, int subject) {
        try {
            final AppPreferences preferences = new AppPreferences();
            if (Integer.parseInt(preferences.getSessionInfo(context).get(0)) != 0) {
                ArrayList<String> pairs = new ArrayList<>(Arrays.asList(String.valueOf(id), String.valueOf(favorite ? 1 : 0)));
                request = new ApiRequestTask(this, context, 8, 12, id, pairs);
                request.execute();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Same as setFavorite, but the anime id comes from the chapter.
     */
    public void setFavoriteFromItem(Chapter item, boolean favorite) {
        try {
            realm.a(instance -> {
                AnimeEntry entry = findAnimeById(item.getAnimeId());
                if (entry != null) {
                    entry.setDeleted(favorite);
                    notifyChange(1);
                }
            });
        } catch (Exception ex) { }
    }

    /**
     * The flag is carried by setNotified, with no exception handling.
     */
    public void setWatchAfter(int id, boolean state) {
        realm.a(instance -> {
            AnimeEntry item = findAnimeById(id);
            if (item != null) {
                item.setNotified(state);
                notifyChange(1);
            }
        });
    }

    /**
     * The flag is carried by setSynced, with no exception handling.
     */
    public void setSeen(int id, boolean state) {
        realm.a(instance -> {
            AnimeEntry item = findAnimeById(id);
            if (item != null) {
                item.setSynced(state);
                notifyChange(1);
            }
        });
    }

    /**
     * Builds FeaturedEpisode items from the end of the seen rows, walking backwards, and skips
     * rows whose anime is not stored.
     */
    public List getSeenEpisodeList() {
        RealmQuery<EpisodeRecord> query = realm.b(EpisodeRecord.class);
        query.a("seen", true);
        RealmResults<EpisodeRecord> rows = query.c();
        List resultList = new ArrayList();

        Bitmap image;
        // Any exception ends the loop, and the items collected up to that point are still
        // returned.
        try {
            // Walks at most 30 rows. Example: 45 rows give i = 44 down to 15, and 10 rows give i =
            // 9 down to 0.
            for (int i = rows.size() - 1; i >= Math.max(rows.size() - 30, 0); --i) {
                if (rows.get(i) != null) {
                    AnimeEntry entry = findAnimeById(rows.get(i).getAnimeId());
                    if (entry == null) continue;
                    image = null;
                    // In this class, airing is set true only together with poster bytes (kind 1 in
                    // saveCover and saveImage), so the flag guards the decode. Without it, the
                    // image stays null.
                    if (entry.isAiring()) {
                        byte[] imageBytes = entry.getPoster();
                        image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    }
                    resultList.add(new FeaturedEpisode(rows.get(i).getEpisodeId(), rows.get(i).getAnimeId(), entry.getNameKey(), rows.get(i).getTitle(), image, entry.getCoverExtension()));
                }
            }
        } catch (Exception ignored) { }

        return resultList;
    }

    /**
     * Sends three pairs: id, state as 1 or 0, and subject. Slot 1 is rotated right after the task
     * starts, before any reply arrives.
     */
    public void startRemoteUpdate(int id, boolean state, int subject, Context context) {
        try {
            final AppPreferences preferences = new AppPreferences();
            final ArrayList<String> session = preferences.getSessionInfo(context);
            // Subject 1 is sent even with no session, because the || short-circuits before the
            // session value is parsed. Any other subject needs a non-zero first session value.
            if (subject == 1 || Integer.parseInt(session.get(0)) != 0) {
                ArrayList<String> pairs = new ArrayList<>(Arrays.asList(String.valueOf(id), String.valueOf(state ? 1 : 0), String.valueOf(subject)));
                request = new ApiRequestTask(this, context, 38, 3, id, pairs);
                request.execute();
                notifyChange(1);
            }
        } catch (Exception ex) { }
    }

    /**
     * Chooses the flag by kind: 1 setDeleted, 2 setLocked, 3 setNotified, 4 setSynced. Example:
     * kind 3 with state true calls setNotified(true). Any other kind changes nothing but still
     * rotates slot 1 when the entry exists.
     */
    public void setFavorite(int kind, int id, boolean state) {
        try {
            realm.a(instance -> {
                AnimeEntry item = findAnimeById(id);
                if (item != null) {
                    if (kind == 1) item.setDeleted(state);
                    else if (kind == 2) item.setLocked(state);
                    else if (kind == 3) item.setNotified(state);
                    else if (kind == 4) item.setSynced(state);
                    notifyChange(1);
                }
            });
        } catch (Exception ex) { }
    }

    /**
     * First adds one AnimeState action per entry the query returns, tagged 1 and carrying its four
     * flags. Then it adds one per seen episode, tagged 2, with only the fifth flag true. Example:
     * 2 entries and 3 episodes give 5 actions and result 1. Nothing stored gives an empty list and
     * result 0.
     */
    public String buildLibraryJson() {
        final Gson gson = new Gson();
        JsonResponse response = new JsonResponse();
        ArrayList<JSONObject> actions = new ArrayList<>();
        RealmQuery<AnimeEntry> animeQuery = realm.b(AnimeEntry.class);
        animeQuery.a();
        animeQuery.a("favorite", true);
        animeQuery.e();
        animeQuery.a("follow", true);
        animeQuery.e();
        animeQuery.a("watch_after", true);
        animeQuery.e();
        animeQuery.a("seen", true);
        animeQuery.b();

        RealmResults<AnimeEntry> entries = animeQuery.c();
        boolean hasFavorites = false;
        if (entries != null) {
            for (int i = 0; i < entries.size(); ++i) {
                AnimeEntry item = entries.get(i);
                if (item != null) {
                    final String json = gson.toJson(new AnimeState(item.getId(), item.isDeleted(), item.isFollowed(), item.isWaitingList(), item.isFinished(), false, 1));
                    try {
                        // A conversion failure is printed and drops only that item. The flag turns
                        // true once any item is added.
                        actions.add(new JSONObject(json));
                        hasFavorites = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        RealmResults<EpisodeRecord> episodes = getSeenEpisodes();
        boolean hasEpisodes = false;
        if (episodes != null) {
            for (int i = 0; i < episodes.size(); ++i) {
                EpisodeRecord record = episodes.get(i);
                if (episodes != null) {
                    final String json = gson.toJson(new AnimeState(record.getEpisodeId(), false, false, false, false, true, 2));
                    try {
                        actions.add(new JSONObject(json));
                        hasEpisodes = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        response.setResult(hasEpisodes || hasFavorites ? 1 : 0, actions);
        return response.toJsonString();
    }

    /**
     * Finds or creates the entry for the chapter's anime. A new entry gets id, name, and false for
     * airing, finished and subbed, the flags that saveImage sets true when it stores poster, thumb
     * and banner bytes. An existing entry keeps its name and flags. The one-element holder lets
     * the lambda hand out its result, since Java lambdas can only capture effectively final
     * locals.
     */
    public AnimeEntry upsertAnime(Chapter item) {
        final AnimeEntry[] holder = new AnimeEntry[1];
        realm.a(instance -> {
            holder[0] = findAnimeById(item.getAnimeId());
            if (holder[0] == null) {
                holder[0] = instance.a(AnimeEntry.class);
                holder[0].setId(item.getAnimeId());
                holder[0].setNameKey(item.getName());
                holder[0].setAiring(false);
                holder[0].setFinished(false);
                holder[0].setSubbed(false);
            }

            // A non-empty ext or extCover overwrites the stored value on both new and existing
            // entries. An empty one keeps what is stored.
            if (!TextUtils.isEmpty(item.getExt())) holder[0].setBanner(item.getExt());
            if (!TextUtils.isEmpty(item.getExtCover())) holder[0].setGenre(item.getExtCover());
        });

        return holder[0];
    }

    /**
     * Same as upsertAnime for a ContentItem, except that its ext goes to setGenre.
     */
    public AnimeEntry upsertAnimeSummary(ContentItem item) {
        final AnimeEntry[] holder = new AnimeEntry[1];
        realm.a(instance -> {
            holder[0] = findAnimeById(item.getId());
            if (holder[0] == null) {
                holder[0] = instance.a(AnimeEntry.class);
                holder[0].setId(item.getId());
                holder[0].setNameKey(item.getNombre());
                holder[0].setAiring(false);
                holder[0].setFinished(false);
                holder[0].setSubbed(false);
            }

            if (!TextUtils.isEmpty(item.getExt())) holder[0].setGenre(item.getExt());
        });

        return holder[0];
    }

    /**
     * Same as upsertAnimeSummary, but for a ScheduleItem.
     */
    public AnimeEntry upsertAnimeCard(ScheduleItem item) {
        final AnimeEntry[] holder = new AnimeEntry[1];
        realm.a(instance -> {
            holder[0] = findAnimeById(item.getId());
            if (holder[0] == null) {
                holder[0] = instance.a(AnimeEntry.class);
                holder[0].setId(item.getId());
                holder[0].setNameKey(item.getNombre());
                holder[0].setAiring(false);
                holder[0].setFinished(false);
                holder[0].setSubbed(false);
            }

            if (!TextUtils.isEmpty(item.getExt())) {
                holder[0].setGenre(item.getExt());
            }
        });

        return holder[0];
    }

    /**
     * Finds or creates the entry for id and overwrites its fields from the JSON map. Each key
     * feeds the setter on the same line, plus sort and imageUrl. org.json's get throws
     * JSONException for a missing key, which skips every later setter, including
     * setFavorite(true). Number parsing errors are not caught here and leave the method.
     */
    public AnimeEntry saveAnime(int id, JSONObject map, String imageUrl, int sort) {
        final AnimeEntry[] holder = new AnimeEntry[1];
        realm.a(instance -> {
            holder[0] = findAnimeById(id);
            if (holder[0] == null) {
                holder[0] = instance.a(AnimeEntry.class);
                holder[0].setId(id);
            }
            try {
                holder[0].setNameKey(map.get("name").toString());
                holder[0].setNameEn(map.get("synopsis").toString());
                holder[0].setNameAlt(map.get("alternative_name").toString());
                holder[0].setNameJp(map.get("japanese_name").toString());
                holder[0].setReleaseDate(map.get("type").toString());
                holder[0].setNameRo(map.get("start_date").toString());
                holder[0].setNameX(map.get("end_date").toString());
                holder[0].setNameY(map.get("duration").toString());
                holder[0].setSortOrder(sort);
                holder[0].setTitle(map.get("genres").toString());
                holder[0].setNameZ(map.get("season").toString());
                holder[0].setSynopsis(map.get("seens").toString());
                // mal_id, studios and has_oped are written only when non-empty, so a blank value
                // keeps the stored one.
                if (!TextUtils.isEmpty(map.get("mal_id").toString())) holder[0].setYear(Integer.parseInt(map.get("mal_id").toString()));
                if (!TextUtils.isEmpty(map.get("studios").toString())) holder[0].setOriginalTitle(map.get("studios").toString());
                if (!TextUtils.isEmpty(map.get("has_oped").toString())) holder[0].setPosition(Integer.parseInt(map.get("has_oped").toString()));

                // The sequel_id and prequel_id keys are read only when the matching name is
                // non-empty.
                if (!TextUtils.isEmpty(map.get("sequel").toString())) {
                    holder[0].setStudio(map.get("sequel").toString());
                    holder[0].setScore(Integer.parseInt(map.get("sequel_id").toString()));
                }
                if (!TextUtils.isEmpty(map.get("prequel").toString())) {
                    holder[0].setThumbnailUrl(map.get("prequel").toString());
                    holder[0].setTotalEpisodes(Integer.parseInt(map.get("prequel_id").toString()));
                }
                // A JSON null becomes the text "null" through toString, so rating and kind_content
                // test for it. When absent, kind_content falls back to 0, while rating keeps the
                // stored value.
                if (!TextUtils.isEmpty(map.get("rating").toString()) && !map.get("rating").toString().equals("null")) holder[0].setRating(Float.parseFloat(map.get("rating").toString()));
                if (!TextUtils.isEmpty(map.get("kind_content").toString()) && !map.get("kind_content").toString().equals("null")) holder[0].setWatchedCount(Integer.parseInt(map.get("kind_content").toString()));
                else holder[0].setWatchedCount(0);

                // Both date keys must parse as long, or the method exits here.
                holder[0].setCreatedAt(Long.parseLong(map.get("next_episode_date").toString()));
                holder[0].setUpdatedAt(Long.parseLong(map.get("last_episode_date").toString()));
                holder[0].setStatus(map.get("status").toString());
                holder[0].setImageUrl(imageUrl);
                if (!TextUtils.isEmpty(map.get("ext").toString())) holder[0].setSlug(map.get("ext").toString());
                if (!TextUtils.isEmpty(map.get("extCover").toString())) holder[0].setGenre(map.get("extCover").toString());
                holder[0].setFavorite(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        return holder[0];
    }

    /**
     * Returns the stored record for the chapter id. Otherwise it returns a new record with anime
     * id, title and seen false. An existing record comes back unchanged.
     */
    public EpisodeRecord upsertEpisode(Chapter item) {
        final EpisodeRecord[] holder = new EpisodeRecord[1];
        realm.a(instance -> {
            holder[0] = findEpisodeById(item.getId());
            if (holder[0] == null) {
                holder[0] = instance.a(EpisodeRecord.class);
                holder[0].setEpisodeId(item.getId());
                holder[0].setAnimeId(item.getAnimeId());
                holder[0].setTitle(item.getEpisode());
                holder[0].setSeen(false);
            }
        });

        return holder[0];
    }

    /**
     * Same find-or-create as upsertEpisode, with the anime id passed in and the title taken from
     * getName.
     */
    public EpisodeRecord upsertEpisodeFromItem(Episode item, int animeId) {
        final EpisodeRecord[] holder = new EpisodeRecord[1];
        realm.a(instance -> {
            holder[0] = findEpisodeById(item.getId());
            if (holder[0] == null) {
                holder[0] = instance.a(EpisodeRecord.class);
                holder[0].setEpisodeId(item.getId());
                holder[0].setAnimeId(animeId);
                holder[0].setTitle(item.getName());
                holder[0].setSeen(false);
            }
        });

        return holder[0];
    }

    /**
     * Same as upsertEpisodeFromItem, but for an EpisodeExpandable.
     */
    public EpisodeRecord upsertEpisodeExpandable(EpisodeExpandable item, int animeId) {
        final EpisodeRecord[] holder = new EpisodeRecord[1];
        realm.a(instance -> {
            holder[0] = findEpisodeById(item.getId());
            if (holder[0] == null) {
                holder[0] = instance.a(EpisodeRecord.class);
                holder[0].setEpisodeId(item.getId());
                holder[0].setAnimeId(animeId);
                holder[0].setTitle(item.getName());
                holder[0].setSeen(false);
            }
        });

        return holder[0];
    }

    /**
     * Sets seen and stamps lastSeen with the current time in milliseconds, then rotates slot 5. A
     * null record changes nothing.
     */
    public void setEpisodeSeen(EpisodeRecord record, boolean seen) {
        realm.a(instance -> {
            if (record != null) {
                record.setSeen(seen);
                record.setLastSeen(System.currentTimeMillis());
                notifyChange(5);
            }
        });
    }

    /**
     * The branches are exclusive, so a missing entry is only created with id and title, and the
     * image is not stored. A later call with kind 1, 2 or 3 then stores poster, thumb or banner
     * bytes and sets airing, finished or subbed. Any other kind changes nothing.
     */
    public void saveCover(int animeId, Bitmap image, int kind, String title) {
        realm.a(instance -> {
            AnimeEntry entry = findAnimeById(animeId);
            if (entry == null) {
                entry = instance.a(AnimeEntry.class);
                entry.setId(animeId);
                entry.setNameKey(title);
            } else if (kind == 1) {
                entry.setPoster(toPngBytes(image));
                entry.setAiring(true);
            } else if (kind == 2) {
                entry.setPosterThumb(toPngBytes(image));
                entry.setFinished(true);
            } else if (kind == 3) {
                entry.setBannerBytes(toPngBytes(image));
                entry.setSubbed(true);
            }
        });
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality argument 0.
     */
    private byte[] toPngBytes(Bitmap image) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Updates imageUrl only when the entry exists. A missing id does nothing.
     */
    public void setAnimeSource(int id, String url) {
        final AnimeEntry[] holder = new AnimeEntry[1];
        realm.a(instance -> {
            holder[0] = findAnimeById(id);
            if (holder[0] != null) holder[0].setImageUrl(url);
        });
    }

    /**
     * Like the update branch of saveCover, but it never creates an entry, and an unknown id does
     * nothing.
     */
    public void saveImage(int id, Bitmap bitmap, int kind) {
        realm.a(instance -> {
            AnimeEntry entry = findAnimeById(id);
            if (entry != null) {
                if (kind == 1) {
                    entry.setPoster(toPngBytes(bitmap));
                    entry.setAiring(true);
                } else if (kind == 2) {
                    entry.setPosterThumb(toPngBytes(bitmap));
                    entry.setFinished(true);
                } else if (kind == 3) {
                    entry.setBannerBytes(toPngBytes(bitmap));
                    entry.setSubbed(true);
                }
            }
        });
    }

    /**
     * Queries AnimeEntry on the id field. Every caller here treats a null result as no stored
     * entry.
     */
    public AnimeEntry findAnimeById(int id) {
        RealmQuery<AnimeEntry> query = realm.b(AnimeEntry.class);
        query.a("id", id);
        return query.d();
    }

    /**
     * A null result makes the upsert methods create a new record.
     */
    public EpisodeRecord findEpisodeById(int id) {
        RealmQuery<EpisodeRecord> query = realm.b(EpisodeRecord.class);
        query.a("id", id);
        return query.d();
    }

    /**
     * Each list getter queries one flag field with true and passes "name" to a further query call
     * before returning the results.
     */
    public RealmResults<AnimeEntry> getFavoriteAnimes() {
        RealmQuery<AnimeEntry> query = realm.b(AnimeEntry.class);
        query.a("favorite", true);
        query.a("name");
        return query.c();
    }

    public RealmResults<AnimeEntry> getFollowedAnimes() {
        RealmQuery<AnimeEntry> query = realm.b(AnimeEntry.class);
        query.a("follow", true);
        query.a("name");
        return query.c();
    }

    public RealmResults<AnimeEntry> getSeenAnimes() {
        RealmQuery<AnimeEntry> query = realm.b(AnimeEntry.class);
        query.a("seen", true);
        query.a("name");
        return query.c();
    }

    public RealmResults<AnimeEntry> getWatchAfterAnimes() {
        RealmQuery<AnimeEntry> query = realm.b(AnimeEntry.class);
        query.a("watch_after", true);
        query.a("name");
        return query.c();
    }

    /**
     * buildLibraryJson reads these rows. getSeenEpisodeList repeats the same query and walks its
     * last 30 rows.
     */
    public RealmResults<EpisodeRecord> getSeenEpisodes() {
        RealmQuery<EpisodeRecord> query = realm.b(EpisodeRecord.class);
        query.a("seen", true);
        return query.c();
    }
}
