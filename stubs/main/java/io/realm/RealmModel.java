// Part of an in-memory stand-in for Realm (io.realm.RealmModel).
package io.realm;

/** Marker for model classes that do not extend RealmObject. */
public interface RealmModel {}
