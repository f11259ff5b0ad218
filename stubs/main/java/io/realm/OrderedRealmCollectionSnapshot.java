// Part of an in-memory stand-in for Realm (io.realm.OrderedRealmCollectionSnapshot).
package io.realm;

/** A fixed copy of a collection's elements; deleted objects stay in it but are no longer valid. */
public class OrderedRealmCollectionSnapshot<E> extends RealmCollectionBase<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final java.util.List<E> elements;

    OrderedRealmCollectionSnapshot(Realm realm, Class<E> clazz, java.util.List<E> elements) {
        this.realm = realm;
        this.clazz = clazz;
        this.elements = elements;
    }

    @Override java.util.List<E> elements() { return elements; }
    @Override Realm realmOrNull() { return realm; }
    @Override Class<E> elementClass() { return clazz; }
}
