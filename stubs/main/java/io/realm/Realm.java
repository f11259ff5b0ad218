// Part of an in-memory stand-in for Realm (io.realm.Realm).
package io.realm;

import android.content.Context;

import com.google.gson.*;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.*;
import java.util.regex.*;

/**
 * A handle on the in-memory data of one configuration name. Everything runs at once on the calling
 * thread, "async" calls included.
 */
public class Realm implements Closeable {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)(?:[+-]\\d+)?\\)/");
    /** Dates in JSON are milliseconds or "/Date(ms)/", as Realm reads them. */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, ctx) -> {
        Matcher m = JSON_DATE.matcher(json.getAsString());
        try {
            return new Date(Long.parseLong(m.matches() ? m.group(1) : json.getAsString()));
        } catch (NumberFormatException e) {
            throw new JsonParseException("Unsupported date value: " + json);
        }
    }).create();

    final RealmStore store;
    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() { return defaultConfiguration; }

    /** Uses the default configuration ("default.realm" unless set), also when init was not called. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
        return getInstance(defaultConfiguration);
    }

    /** A new handle on each call; handles of one configuration name share their data. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        Realm realm = new Realm(configuration, RealmStore.open(configuration));
        realm.store.handles.add(realm);
        return realm;
    }

    /** Drops the data kept under this configuration's name; no handle of it may be open. */
    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore store = RealmStore.STORES.get(configuration.getRealmFileName());
        if (store == null) return false;
        if (store.isOpen()) throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm: " + configuration.getPath());
        store.discard();
        return true;
    }

    public RealmConfiguration getConfiguration() { return configuration; }
    public String getPath() { return configuration.getPath(); }
    public long getVersion() { return configuration.getSchemaVersion(); }
    public boolean isClosed() { return closed; }
    public boolean isEmpty() { checkOpen(); return store.isEmpty(); }
    /** Data is always current here. */
    public void refresh() { checkOpen(); }

    /**
     * Closes this handle and drops the listeners added through it. When the last handle of the name
     * closes, an open transaction is cancelled and in-memory data is dropped; other data stays for the name.
     */
    @Override
    public void close() {
        if (closed) return;
        closed = true;
        synchronized (Realm.class) {
            store.handles.remove(this);
            store.unobserveAll(this);
            if (store.isOpen()) return;
            if (store.inTransaction()) store.cancel();
            if (configuration.isInMemory()) store.discard();
        }
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private void checkWrite() {
        checkOpen();
        store.requireTransaction();
    }

    private void checkClass(Class<?> clazz) {
        if (clazz == null || !RealmModel.class.isAssignableFrom(clazz)) throw new IllegalArgumentException(clazz + " is not a RealmObject or RealmModel class.");
        if (!configuration.allows(clazz)) throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
    }

    // ------------------------------------------------------------------ transactions

    public void beginTransaction() { checkOpen(); store.begin(); }
    /** Commits, then calls the listeners (added through any handle of this name) whose data changed. */
    public void commitTransaction() { checkOpen(); store.commit(); }
    /** Restores the data as it was when the transaction began. */
    public void cancelTransaction() { checkOpen(); store.cancel(); }
    public boolean isInTransaction() { return !closed && store.inTransaction(); }

    public interface Transaction {
        void execute(Realm realm);
        interface OnSuccess { void onSuccess(); }
        interface OnError { void onError(Throwable error); }
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) { return executeTransactionAsync(transaction, null, null); }
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) { return executeTransactionAsync(transaction, onSuccess, null); }
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnError onError) { return executeTransactionAsync(transaction, null, onError); }

    /** Runs the transaction at once, then the matching callback; without onError a failure is thrown. */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        try {
            executeTransaction(transaction);
        } catch (RuntimeException | Error e) {
            if (onError == null) throw new RealmException("Async transaction failed", e);
            onError.onError(e);
            return DONE;
        }
        if (onSuccess != null) onSuccess.onSuccess();
        return DONE;
    }

    private static final RealmAsyncTask DONE = new RealmAsyncTask() {
        @Override public void cancel() {}
        @Override public boolean isCancelled() { return false; }
    };

    // ------------------------------------------------------------------ reading and writing

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        checkClass(clazz);
        return new RealmQuery<>(this, clazz, () -> new ArrayList<>(store.table(clazz)));
    }

    @SuppressWarnings("unchecked")
    private <E> E put(E object, boolean update) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        checkWrite();
        checkClass(object.getClass());
        return (E) store.manage(this, object, update, new IdentityHashMap<>());
    }

    private static void requireKey(Class<?> clazz) {
        if (RealmStore.info(clazz).primaryKey == null) throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
    }

    /** Stores a copy (links and lists too) and returns it; a primary key value already stored is refused. */
    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) { return put(object, false); }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects, ImportFlag... flags) {
        List<E> out = new ArrayList<>();
        for (E e : objects) out.add(put(e, false));
        return out;
    }

    /** Stores a copy, or overwrites every field of the stored object with the same primary key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        if (object != null) requireKey(object.getClass());
        return put(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects, ImportFlag... flags) {
        List<E> out = new ArrayList<>();
        for (E e : objects) out.add(copyToRealmOrUpdate(e));
        return out;
    }

    public void insert(RealmModel object) { put(object, false); }
    public void insert(Collection<? extends RealmModel> objects) { for (RealmModel o : objects) put(o, false); }
    public void insertOrUpdate(RealmModel object) { put(object, object != null && RealmStore.hasKey(object)); }
    public void insertOrUpdate(Collection<? extends RealmModel> objects) { for (RealmModel o : objects) insertOrUpdate(o); }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkWrite();
        checkClass(clazz);
        if (RealmStore.info(clazz).primaryKey != null) throw new RealmException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        return (E) store.adopt(this, RealmStore.newInstance(clazz));
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        checkClass(clazz);
        Field pk = RealmStore.info(clazz).primaryKey;
        if (pk == null) throw new RealmException("'" + clazz.getSimpleName() + "' has no primary key defined.");
        if (store.findByKey(clazz, primaryKeyValue) != null) throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + primaryKeyValue + " .");
        Object obj = RealmStore.newInstance(clazz);
        RealmStore.set(pk, obj, RealmStore.convert(primaryKeyValue, pk.getType()));
        return (E) store.adopt(this, obj);
    }

    /** An unmanaged object filled from the JSON members named like its Java fields. */
    private static Object parse(Class<?> clazz, JsonObject json) {
        Object obj = RealmStore.newInstance(clazz);
        for (Field f : RealmStore.info(clazz).fields) if (json.has(f.getName())) RealmStore.set(f, obj, parseValue(f, json.get(f.getName())));
        return obj;
    }

    private static Object parseValue(Field f, JsonElement value) {
        Class<?> target = RealmStore.target(f);
        if (value.isJsonNull()) {
            if (f.getType().isPrimitive()) throw new IllegalArgumentException("Trying to set non-nullable field '" + f.getName() + "' to null.");
            return null;
        }
        if (target == null) return GSON.fromJson(value, f.getGenericType());
        if (!RealmStore.isList(f)) return parse(target, value.getAsJsonObject());
        RealmList<Object> list = new RealmList<>();
        for (JsonElement e : value.getAsJsonArray()) list.add(e.isJsonNull() ? null : parse(target, e.getAsJsonObject()));
        return list;
    }

    /** Creates the object, or updates only the members present in the JSON of the stored one with its key. */
    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E fromJson(Class<E> clazz, JsonObject json) {
        checkWrite();
        checkClass(clazz);
        RealmStore.ClassInfo info = RealmStore.info(clazz);
        requireKey(clazz);
        String key = info.primaryKey.getName();
        Object existing = json.has(key) ? store.findByKey(clazz, parseValue(info.primaryKey, json.get(key))) : null;
        if (existing == null) return (E) store.manage(this, parse(clazz, json), true, new IdentityHashMap<>());
        Map<Object, Object> done = new IdentityHashMap<>();
        for (Field f : info.fields) if (json.has(f.getName())) store.assign(this, existing, f, parseValue(f, json.get(f.getName())), true, done);
        return (E) existing;
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) fromJson(clazz, e.getAsJsonObject());
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, org.json.JSONArray json) { createOrUpdateAllFromJson(clazz, json.toString()); }
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, String json) { return fromJson(clazz, JsonParser.parseString(json).getAsJsonObject()); }
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, org.json.JSONObject json) { return createOrUpdateObjectFromJson(clazz, json.toString()); }

    public <E extends RealmModel> E copyFromRealm(E realmObject) { return copyFromRealm(realmObject, Integer.MAX_VALUE); }
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) { return copyFromRealm(realmObjects, Integer.MAX_VALUE); }

    /** A detached deep copy; links deeper than maxDepth are left null. */
    public <E extends RealmModel> E copyFromRealm(E realmObject, int maxDepth) {
        List<E> one = new ArrayList<>();
        one.add(realmObject);
        return copyFromRealm(one, maxDepth).get(0);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects, int maxDepth) {
        if (maxDepth < 0) throw new IllegalArgumentException("maxDepth must be > 0. It was: " + maxDepth);
        checkOpen();
        List<E> out = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E e : realmObjects) {
            RealmStore.Meta m = RealmStore.meta(e);
            if (m == null || m.deleted) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            out.add((E) RealmStore.detach(e, maxDepth, done));
        }
        return out;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkWrite();
        checkClass(clazz);
        store.delete(new ArrayList<>(store.table(clazz)));
    }

    public void deleteAll() {
        checkWrite();
        store.delete(store.allObjects());
    }

    @Override
    public String toString() { return "Realm[" + configuration.getRealmFileName() + (closed ? ", closed]" : "]"); }
}
