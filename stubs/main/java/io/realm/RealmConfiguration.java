// Part of an in-memory stand-in for Realm (io.realm.RealmConfiguration).
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.*;

/** Only the name picks the data: Realm instances opened with configurations of the same name share it. */
public class RealmConfiguration {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final String name;
    private final long schemaVersion;
    private final boolean inMemory;
    private final RealmMigration migration;
    /** The classes the modules name; null when every model class may be used. */
    private final Set<Class<?>> classes;

    private RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        inMemory = b.inMemory;
        migration = b.migration;
        classes = b.classes;
    }

    public String getRealmFileName() { return name; }
    public long getSchemaVersion() { return schemaVersion; }
    public RealmMigration getMigration() { return migration; }
    boolean isInMemory() { return inMemory; }
    boolean allows(Class<?> clazz) { return classes == null || classes.contains(clazz); }

    public String getPath() {
        // Without an application context this gives the bare file name; in Realm the path is
        // absolute, in the context's files directory by default.
        return Realm.applicationContext == null ? name : new java.io.File(Realm.applicationContext.getFilesDir(), name).getAbsolutePath();
    }

    @Override
    public String toString() { return "RealmConfiguration[" + name + ", schemaVersion " + schemaVersion + (inMemory ? ", in memory]" : "]"); }

    /** deleteRealmIfMigrationNeeded and the UI-thread switches are accepted and have no effect here. */
    public static class Builder {
        private String name = DEFAULT_REALM_NAME;
        private long schemaVersion;
        private boolean inMemory;
        private RealmMigration migration;
        private Set<Class<?>> classes;

        /**
         * Works before Realm.init; Realm's own builder throws IllegalStateException when Realm has
         * not been initialized.
         */
        public Builder() {}

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            this.migration = migration;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() { return this; }
        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) { return this; }
        public Builder allowQueriesOnUiThread(boolean allowQueriesOnUiThread) { return this; }

        public Builder inMemory() {
            inMemory = true;
            return this;
        }

        /** Limits the schema to the classes of the given @RealmModule objects (all classes with allClasses). */
        public Builder modules(Object baseModule, Object... additionalModules) {
            Set<Class<?>> set = new HashSet<>();
            List<Object> all = new java.util.ArrayList<>(List.of(baseModule));
            all.addAll(List.of(additionalModules));
            for (Object module : all) {
                RealmModule m = module.getClass().getAnnotation(RealmModule.class);
                if (m == null) throw new IllegalArgumentException(module.getClass().getName() + " is not a RealmModule. Add @RealmModule to the class definition.");
                if (m.allClasses()) set = null;
                if (set != null) set.addAll(List.of(m.classes()));
            }
            classes = set;
            return this;
        }

        public RealmConfiguration build() { return new RealmConfiguration(this); }
    }
}
