// Part of an in-memory stand-in for Realm (io.realm.RealmList).
package io.realm;

import java.util.*;

/**
 * A plain list when unmanaged. As a field of a managed object, writes need a transaction and added
 * objects are copied into Realm.
 */
public class RealmList<E> extends RealmCollectionBase<E> {
    final ArrayList<E> data = new ArrayList<>();
    // Set by the store when the list belongs to a managed object.
    RealmStore store;
    Realm realm;
    Object owner;
    Class<?> elementClass;

    public RealmList() {}

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) throw new IllegalArgumentException("The objects argument cannot be null");
        Collections.addAll(data, objects);
    }

    @Override List<E> elements() { return data; }
    @Override Realm realmOrNull() { return store == null ? null : store.realmFor(realm); }
    public Realm getRealm() { return realmOrNull(); }
    @Override public boolean isManaged() { return store != null; }
    @Override public boolean isValid() { return store == null || (store.isOpen() && !RealmStore.isDeleted(owner)); }

    /** The element class; for an unmanaged list, that of its first model element (where() works unmanaged too). */
    @SuppressWarnings("unchecked")
    @Override
    Class<E> elementClass() {
        if (elementClass != null) return (Class<E>) elementClass;
        for (E e : data) if (e != null && RealmStore.isModel(e.getClass())) return (Class<E>) e.getClass();
        return null;
    }

    /** In a managed list an unmanaged object is copied in (updating the stored one with its primary key). */
    @SuppressWarnings("unchecked")
    private E bringIn(E element) {
        if (store == null) return element;
        store.requireTransaction();
        if (element == null || !RealmStore.isModel(element.getClass())) return element;
        return (E) store.manage(realmOrNull(), element, RealmStore.hasKey(element), new IdentityHashMap<>());
    }

    @Override
    public void add(int location, E element) {
        data.add(location, bringIn(element));
        modCount++;
    }

    @Override public E set(int location, E element) { return data.set(location, bringIn(element)); }

    @Override
    public E remove(int location) {
        if (store != null) store.requireTransaction();
        modCount++;
        return data.remove(location);
    }

    @Override
    public void clear() {
        if (store != null) store.requireTransaction();
        modCount++;
        data.clear();
    }

    public void move(int oldPos, int newPos) { add(newPos, remove(oldPos)); }

    private RealmStore managed() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        return store;
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) { managed().observe(realmOrNull(), this, listener); }
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) { managed().observe(realmOrNull(), this, listener); }
    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) { managed().unobserve(this, RealmResults.requireNonNull(listener)); }
    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) { managed().unobserve(this, RealmResults.requireNonNull(listener)); }
    public void removeAllChangeListeners() { managed().unobserve(this, null); }
}
