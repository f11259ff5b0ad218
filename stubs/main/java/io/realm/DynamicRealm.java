// Part of an in-memory stand-in for Realm (io.realm.DynamicRealm).
package io.realm;

/** Only the type RealmMigration names; the stand-in never creates one. */
public final class DynamicRealm {
    private DynamicRealm() {}
    public long getVersion() { return 0; }
}
