package io.realm;

/** Stand-in for Realm's RealmMigration (see Realm): run on a file older than its configuration. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
