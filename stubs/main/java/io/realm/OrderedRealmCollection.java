// Part of an in-memory stand-in for Realm (io.realm.OrderedRealmCollection).
package io.realm;

public interface OrderedRealmCollection<E> extends java.util.List<E>, RealmCollection<E> {
    E first();
    E first(E defaultValue);
    E last();
    E last(E defaultValue);
    RealmResults<E> sort(String fieldName);
    RealmResults<E> sort(String fieldName, Sort sortOrder);
    RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2);
    RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders);
    void deleteFromRealm(int location);
    boolean deleteFirstFromRealm();
    boolean deleteLastFromRealm();
    OrderedRealmCollectionSnapshot<E> createSnapshot();
}
