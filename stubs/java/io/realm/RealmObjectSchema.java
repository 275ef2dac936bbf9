package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Realm's RealmObjectSchema (see Realm): adds and removes a field of stored objects. */
public class RealmObjectSchema {
    private final JSONArray rows;

    RealmObjectSchema(JSONArray rows) {
        this.rows = rows;
    }

    /** addField(String, Class): each stored object gets the type's empty value (none for a String). */
    public RealmObjectSchema a(String field, Class<?> type) {
        Object value = type == boolean.class ? (Object) false : type.isPrimitive() ? 0 : null;
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (!row.has(field)) row.put(field, value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** removeField(String): drops the field's stored values. */
    public RealmObjectSchema d(String field) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) row.remove(field);
        }
        return this;
    }
}
