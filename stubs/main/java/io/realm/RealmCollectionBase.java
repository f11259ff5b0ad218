// Part of an in-memory stand-in for Realm: what RealmResults, RealmList and snapshots share.
package io.realm;

import java.util.*;

abstract class RealmCollectionBase<E> extends java.util.AbstractList<E> implements OrderedRealmCollection<E> {
    /** The current elements (for results: the query, re-run if the data moved on). */
    abstract List<E> elements();
    /** The handle this collection belongs to; null when unmanaged. */
    abstract Realm realmOrNull();
    /** The model class of the elements; null when unknown. */
    abstract Class<E> elementClass();

    @Override public E get(int location) { return elements().get(location); }
    @Override public int size() { return elements().size(); }
    /**
     * Unlike Realm, which throws UnsupportedOperationException for where() and the aggregates on
     * an unmanaged RealmList, this also works unmanaged, querying a copy of the current elements.
     */
    @Override public RealmQuery<E> where() { return new RealmQuery<>(realmOrNull(), elementClass(), () -> new ArrayList<>(elements())); }
    @Override public Number min(String fieldName) { return where().min(fieldName); }
    @Override public Number max(String fieldName) { return where().max(fieldName); }
    @Override public double average(String fieldName) { return where().average(fieldName); }
    @Override public Number sum(String fieldName) { return where().sum(fieldName); }
    @Override public Date maxDate(String fieldName) { return where().maximumDate(fieldName); }
    @Override public Date minDate(String fieldName) { return where().minimumDate(fieldName); }
    @Override public RealmResults<E> sort(String fieldName) { return where().sort(fieldName).findAll(); }
    @Override public RealmResults<E> sort(String fieldName, Sort sortOrder) { return where().sort(fieldName, sortOrder).findAll(); }
    @Override public RealmResults<E> sort(String f1, Sort s1, String f2, Sort s2) { return where().sort(f1, s1, f2, s2).findAll(); }
    @Override public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) { return where().sort(fieldNames, sortOrders).findAll(); }
    @Override public E first(E defaultValue) { return isEmpty() ? defaultValue : get(0); }
    @Override public E last(E defaultValue) { return isEmpty() ? defaultValue : get(size() - 1); }
    /**
     * Always true here because queries run at once; in Realm the results of an async query report
     * false until they have loaded.
     */
    @Override public boolean isLoaded() { return true; }
    @Override public boolean load() { return true; }
    @Override public boolean isManaged() { return realmOrNull() != null; }
    @Override public boolean isValid() { return realmOrNull() == null || realmOrNull().store.isOpen(); }
    @Override public OrderedRealmCollectionSnapshot<E> createSnapshot() { return new OrderedRealmCollectionSnapshot<>(realmOrNull(), elementClass(), new ArrayList<>(elements())); }

    @Override
    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(size() - 1);
    }

    /** Deletes the given elements from Realm; needs a managed collection and a transaction. */
    private boolean deleteFromRealm(List<E> objects) {
        if (realmOrNull() == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        realmOrNull().store.delete(objects);
        return !objects.isEmpty();
    }

    @Override public boolean deleteAllFromRealm() { return deleteFromRealm(new ArrayList<>(elements())); }
    @Override public void deleteFromRealm(int location) { deleteFromRealm(Collections.singletonList(get(location))); }
    @Override public boolean deleteFirstFromRealm() { return deleteFromRealm(isEmpty() ? Collections.emptyList() : List.of(first())); }
    @Override public boolean deleteLastFromRealm() { return deleteFromRealm(isEmpty() ? Collections.emptyList() : List.of(last())); }
}
