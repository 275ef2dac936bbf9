package io.realm;

import java.io.File;

/** Stand-in for Realm's RealmConfiguration (see Realm): file name, schema version, migration. */
public class RealmConfiguration {
    final String name;
    final long version;
    final RealmMigration migration;
    private final File directory;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        version = builder.version;
        migration = builder.migration;
        directory = builder.directory;
    }

    File file() {
        return new File(directory, name);
    }

    /** getRealmDirectory(). */
    public File h() {
        return directory;
    }

    /** Needs Realm.b(Context) first: files go to that context's files directory. */
    public static class Builder {
        private String name = "default.realm";
        private long version;
        private RealmMigration migration;
        private final File directory = Realm.context.getFilesDir();

        /** name(String). */
        public Builder a(String name) {
            this.name = name;
            return this;
        }

        /** schemaVersion(long). */
        public Builder a(long version) {
            this.version = version;
            return this;
        }

        /** migration(RealmMigration). */
        public Builder a(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** build(). */
        public RealmConfiguration a() {
            return new RealmConfiguration(this);
        }
    }
}
