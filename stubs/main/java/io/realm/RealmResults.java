// Part of an in-memory stand-in for Realm (io.realm.RealmResults).
package io.realm;

import java.util.*;
import java.util.function.Supplier;

/**
 * A live query result: it re-runs its query when read after a commit (and on every read inside a
 * transaction); its listeners are called at the end of each commit that changed it.
 */
public class RealmResults<E> extends RealmCollectionBase<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Supplier<List<E>> query;
    private List<E> cache;
    private long cacheVersion;

    RealmResults(Realm realm, Class<E> clazz, Supplier<List<E>> query) {
        this.realm = realm;
        this.clazz = clazz;
        this.query = query;
    }

    @Override
    List<E> elements() {
        RealmStore store = realm == null ? null : realm.store;
        if (cache == null || store == null || store.inTransaction() || cacheVersion != store.version) {
            cache = query.get();
            cacheVersion = store == null ? 0 : store.version;
        }
        return cache;
    }

    @Override Realm realmOrNull() { return realm; }
    @Override Class<E> elementClass() { return clazz; }
    public Realm getRealm() { return realm; }

    /** Iterates over the results as they are when the iteration starts, as Realm does. */
    @Override public Iterator<E> iterator() { return Collections.unmodifiableList(new ArrayList<>(elements())).iterator(); }
    @Override public ListIterator<E> listIterator(int location) { return Collections.unmodifiableList(new ArrayList<>(elements())).listIterator(location); }

    private RealmStore store() {
        if (realm == null) throw new UnsupportedOperationException("Listeners need managed results.");
        return realm.store;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) { store().observe(realm, this, listener); }
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) { store().observe(realm, this, listener); }
    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) { store().unobserve(this, requireNonNull(listener)); }
    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) { store().unobserve(this, requireNonNull(listener)); }
    public void removeAllChangeListeners() { store().unobserve(this, null); }

    static <T> T requireNonNull(T listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        return listener;
    }
}
