// Part of an in-memory stand-in for Realm (io.realm.RealmObject).
package io.realm;

import java.util.Collections;

/** The static methods serve model classes that only implement RealmModel. */
public abstract class RealmObject implements RealmModel {

    private static RealmStore.Meta meta(RealmModel object) {
        if (object == null) throw new IllegalArgumentException("Object should not be null");
        return RealmStore.meta(object);
    }

    /** Needs a transaction; the object becomes invalid and leaves every list and link. */
    public static <E extends RealmModel> void deleteFromRealm(E object) {
        RealmStore.Meta m = meta(object);
        if (m == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        m.store.delete(Collections.singletonList(object));
    }

    /** Unmanaged objects are always valid; managed ones until deleted or every handle of their Realm is closed. */
    public static <E extends RealmModel> boolean isValid(E object) {
        RealmStore.Meta m = RealmStore.meta(object);
        return m == null ? object != null : !m.deleted && m.store.isOpen();
    }

    public static <E extends RealmModel> boolean isManaged(E object) { return RealmStore.meta(object) != null; }
    public static <E extends RealmModel> boolean isLoaded(E object) { return true; }
    public static <E extends RealmModel> boolean load(E object) { return true; }

    /** Its creating handle while open, else an open handle of the same name, else the closed creator; null when unmanaged. */
    public static Realm getRealm(RealmModel model) {
        RealmStore.Meta m = meta(model);
        if (m != null && m.deleted) throw new IllegalStateException("the object is already deleted.");
        return m == null ? null : m.store.realmFor(m.owner);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        RealmStore.Meta m = meta(object);
        if (m == null) throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        m.store.observe(m.store.realmFor(m.owner), object, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmChangeListener<E> listener) {
        RealmStore.Meta m = meta(object);
        if (m != null) m.store.unobserve(object, RealmResults.requireNonNull(listener));
    }

    public static <E extends RealmModel> void removeAllChangeListeners(E object) {
        RealmStore.Meta m = meta(object);
        if (m != null) m.store.unobserve(object, null);
    }

    public final void deleteFromRealm() { deleteFromRealm(this); }
    public final boolean isValid() { return isValid(this); }
    public boolean isManaged() { return isManaged(this); }
    public final boolean isLoaded() { return true; }
    public final boolean load() { return true; }
    public Realm getRealm() { return getRealm(this); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) { addChangeListener((RealmModel) this, (RealmChangeListener) listener); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) { removeChangeListener((RealmModel) this, (RealmChangeListener) listener); }
    public final void removeAllChangeListeners() { removeAllChangeListeners(this); }
}
