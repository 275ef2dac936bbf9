package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Realm's RealmSchema (see Realm): the stored classes of a file being migrated. */
public class RealmSchema {
    private final JSONObject data;

    RealmSchema(JSONObject data) {
        this.data = data;
    }

    /** get(String): the stored class of that name, e.g. "Anime". */
    public RealmObjectSchema a(String className) {
        try {
            if (!data.has(className)) data.put(className, new JSONArray());
            return new RealmObjectSchema(data.getJSONArray(className));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
