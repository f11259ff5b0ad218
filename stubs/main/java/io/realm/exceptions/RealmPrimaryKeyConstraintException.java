// Part of an in-memory stand-in for Realm (io.realm.exceptions.RealmPrimaryKeyConstraintException).
package io.realm.exceptions;

/** Thrown when an object would be stored with a primary key value that is already used. */
public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String detailMessage) { super(detailMessage); }
}
