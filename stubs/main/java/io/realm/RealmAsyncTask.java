// Part of an in-memory stand-in for Realm (io.realm.RealmAsyncTask).
package io.realm;

/** Async work runs at once on the calling thread, so a task is finished when it is returned. */
public interface RealmAsyncTask {
    void cancel();
    boolean isCancelled();
}
