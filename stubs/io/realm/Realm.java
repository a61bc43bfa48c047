// Stands in for Realm (io.realm.Realm), which is served but ships Android-only native code, so it
// can't run here. Objects live in one in-memory store shared by every instance for the whole process.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {
    static final List<RealmObject> STORE = new ArrayList<>();
    private static RealmConfiguration defaultConfiguration;
    // Write transactions are shared by all instances, as Realm instances of one thread share one.
    private static boolean inTransaction;
    private static final Realm INSTANCE = new Realm();

    private Realm() {
    }

    /**
     * Empties the store, ends any open transaction and sets a default configuration, as Realm does.
     * The Application calls this once at its start, and Robolectric makes a fresh Application for
     * every test, so each test starts with an empty store.
     */
    public static void init(Context context) {
        STORE.clear();
        inTransaction = false;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    /** Nothing is kept on disk, so the configuration's migration never has an old schema to run on. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return INSTANCE;
    }

    /**
     * Gives back this reference. The store lives in memory for the whole process and holds nothing
     * per instance, so there is nothing to free.
     */
    public void close() {
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /** Makes the object through its no-arg constructor and keeps it in the store. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        STORE.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    static void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }
}
