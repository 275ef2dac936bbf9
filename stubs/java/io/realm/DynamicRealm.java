package io.realm;

import org.json.JSONObject;

/** Stand-in for Realm's DynamicRealm (see Realm): the stored data of a file being migrated. */
public class DynamicRealm {
    private final JSONObject data;

    DynamicRealm(JSONObject data) {
        this.data = data;
    }

    /** getSchema(). */
    public RealmSchema s() {
        return new RealmSchema(data);
    }
}
