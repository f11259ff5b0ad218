// Part of an in-memory stand-in for Realm (io.realm.OrderedRealmCollectionChangeListener).
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> { void onChange(T t, OrderedCollectionChangeSet changeSet); }
