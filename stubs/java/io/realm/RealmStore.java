package io.realm;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Realm stand-in (see Realm): the objects of one file. The file is JSON,
 * {"version": schema version, "Anime": [{stored field: value, ...}, ...], "EpisodeSeen": [...]},
 * read when the file is opened and written after each transaction.
 * Realm's generated code tied each model to its stored class and field names; MODELS does the same
 * for the app's models (stored name=Java field, where they differ).
 */
final class RealmStore {
    private static final String[][] MODELS = {
        {"aplicaciones.paleta.legionanime.models.AnimeEntry", "Anime", "name=nameKey favorite=deleted follow=locked"
            + " watch_after=notified seen=synced is_saved=favorite synopsis=nameEn seens=synopsis"
            + " alternative_name=nameAlt japanese_name=nameJp type=releaseDate start_date=nameRo end_date=nameX"
            + " duration=nameY season=nameZ genres=title episodes=sortOrder episode_list=imageUrl sequel=studio"
            + " sequel_id=score prequel=thumbnailUrl prequel_id=totalEpisodes next_episode_date=createdAt"
            + " last_episode_date=updatedAt kind_content=watchedCount mal_id=year has_oped=position"
            + " studios=originalTitle"},
        {"aplicaciones.paleta.legionanime.models.EpisodeRecord", "EpisodeSeen", "id=episodeId last_seen=lastSeen"}};
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    private final File file;
    /** The committed data; classes in use are also kept as objects, in the order of their rows. */
    private final JSONObject data;
    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();

    RealmStore(RealmConfiguration configuration) {
        file = configuration.file();
        try {
            if (!file.exists()) {
                data = new JSONObject().put("version", configuration.version);
                write(file);
                return;
            }
            data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            long version = data.getLong("version");
            if (version < configuration.version) {
                if (configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(data), version, configuration.version);
                }
                data.put("version", configuration.version);
                write(file);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Realm file " + file, e);
        }
    }

    private static String[] model(Class<?> type) {
        for (String[] model : MODELS) {
            if (model[0].equals(type.getName())) return model;
        }
        return new String[] {type.getName(), type.getSimpleName(), ""};
    }

    /** The Java field behind a stored field name. */
    private static Field field(Class<?> type, String name) {
        return FIELDS.computeIfAbsent(type.getName() + "#" + name, key -> {
            String javaName = name;
            for (String pair : model(type)[2].split(" ")) {
                if (pair.startsWith(name + "=")) javaName = pair.substring(name.length() + 1);
            }
            try {
                Field field = type.getDeclaredField(javaName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException("No field '" + name + "' in " + model(type)[1], e);
            }
        });
    }

    /** The stored fields of a model: all but static ones and lists. */
    private static Map<String, Field> fields(Class<?> type) {
        Map<String, Field> fields = new HashMap<>();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getType() == RealmList.class) continue;
            String name = field.getName();
            for (String pair : model(type)[2].split(" ")) {
                if (pair.endsWith("=" + field.getName())) name = pair.substring(0, pair.indexOf('='));
            }
            fields.put(name, field(type, name));
        }
        return fields;
    }

    Object get(RealmObject object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized List<RealmObject> list(Class<?> type) {
        List<RealmObject> list = objects.get(type);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(type, list);
            JSONArray rows = data.optJSONArray(model(type)[1]);
            try {
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    RealmObject object = (RealmObject) type.getDeclaredConstructor().newInstance();
                    read(object, rows.getJSONObject(i));
                    list.add(object);
                }
            } catch (ReflectiveOperationException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    synchronized <E extends RealmObject> E create(Class<E> type) {
        try {
            E object = type.getDeclaredConstructor().newInstance();
            list(type).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void read(RealmObject object, JSONObject row) throws ReflectiveOperationException, JSONException {
        for (Map.Entry<String, Field> entry : fields(object.getClass()).entrySet()) {
            String key = entry.getKey();
            Field field = entry.getValue();
            Class<?> type = field.getType();
            if (type == int.class) field.setInt(object, row.optInt(key));
            else if (type == long.class) field.setLong(object, row.optLong(key));
            else if (type == float.class) field.setFloat(object, (float) row.optDouble(key, 0));
            else if (type == boolean.class) field.setBoolean(object, row.optBoolean(key));
            else if (row.isNull(key)) field.set(object, null);
            else if (type == byte[].class) field.set(object, Base64.getDecoder().decode(row.getString(key)));
            else field.set(object, row.getString(key));
        }
    }

    private static JSONObject row(RealmObject object) throws ReflectiveOperationException, JSONException {
        JSONObject row = new JSONObject();
        for (Map.Entry<String, Field> entry : fields(object.getClass()).entrySet()) {
            Object value = entry.getValue().get(object);
            row.put(entry.getKey(), value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : value);
        }
        return row;
    }

    /** Makes the objects' present values the committed data and saves them to the file. */
    synchronized void commit() {
        try {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                JSONArray rows = new JSONArray();
                for (RealmObject object : entry.getValue()) rows.put(row(object));
                data.put(model(entry.getKey())[1], rows);
            }
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
        write(file);
    }

    /** Puts the committed values back into the objects and drops the ones made since. */
    synchronized void rollback() {
        try {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                JSONArray rows = data.optJSONArray(model(entry.getKey())[1]);
                List<RealmObject> list = entry.getValue();
                int size = rows == null ? 0 : rows.length();
                list.subList(size, list.size()).clear();
                for (int i = 0; i < size; i++) read(list.get(i), rows.getJSONObject(i));
            }
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void write(File target) {
        try {
            Files.write(target.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Realm file " + target, e);
        }
    }
}
