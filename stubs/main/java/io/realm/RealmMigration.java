// Part of an in-memory stand-in for Realm (io.realm.RealmMigration).
package io.realm;

/** Nothing is kept between runs, so a migration is stored with the configuration but never called. */
public interface RealmMigration { void migrate(DynamicRealm realm, long oldVersion, long newVersion); }
