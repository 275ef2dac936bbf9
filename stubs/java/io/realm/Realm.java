package io.realm;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm Java (io.realm:realm-android-library), whose native library runs on Android
 * only: a small working object store with the members the app calls, under the one-letter names
 * the app calls them by. Objects live in memory, shared by the instances open on one file, and
 * each transaction saves them to that file (see RealmStore).
 */
public class Realm {
    /** The work of one write transaction (Realm.Transaction). */
    public interface Transaction {
        void execute(Realm realm);
    }

    static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<File, Realm> OPEN = new HashMap<>();

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private int count;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = new RealmStore(configuration);
    }

    /** init(Context): the files directory of this context is where configurations keep files. */
    public static void b(Context context) {
        Realm.context = context.getApplicationContext();
    }

    /** setDefaultConfiguration(RealmConfiguration). */
    public static void b(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** getDefaultInstance(). */
    public static Realm w() {
        return getInstance(defaultConfiguration);
    }

    /**
     * One instance per file, counted: each call needs a close(). Opening a file reads it and
     * migrates it when its schema version is older than the configuration's; once the last
     * close() ends the instance, the next open reads the file again.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm realm = OPEN.get(configuration.file());
        if (realm == null) {
            realm = new Realm(configuration);
            OPEN.put(configuration.file(), realm);
        }
        realm.count++;
        return realm;
    }

    public void close() {
        synchronized (Realm.class) {
            if (count > 0 && --count == 0) OPEN.remove(configuration.file());
        }
    }

    /** getConfiguration(). */
    public RealmConfiguration r() {
        return configuration;
    }

    /** writeCopyTo(File): writes the committed data, with its schema version, to another file. */
    public void a(File destination) {
        store.write(destination);
    }

    /**
     * executeTransaction(Transaction): runs it and saves the file. When it throws, none of its
     * changes stay and the exception goes on to the caller.
     */
    public void a(Transaction transaction) {
        synchronized (store) {
            try {
                transaction.execute(this);
            } catch (RuntimeException e) {
                store.rollback();
                throw e;
            }
            store.commit();
        }
    }

    /** createObject(Class). */
    public <E extends RealmObject> E a(Class<E> type) {
        return store.create(type);
    }

    /** where(Class). */
    public <E extends RealmObject> RealmQuery<E> b(Class<E> type) {
        return new RealmQuery<>(store, type);
    }
}
