// Part of an in-memory stand-in for Realm (io.realm.RealmCollection).
package io.realm;

public interface RealmCollection<E> extends java.util.Collection<E> {
    RealmQuery<E> where();
    Number min(String fieldName);
    Number max(String fieldName);
    double average(String fieldName);
    Number sum(String fieldName);
    java.util.Date maxDate(String fieldName);
    java.util.Date minDate(String fieldName);
    boolean deleteAllFromRealm();
    boolean isLoaded();
    boolean load();
    boolean isValid();
    boolean isManaged();
}
