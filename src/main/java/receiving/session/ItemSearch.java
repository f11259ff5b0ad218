package receiving.session;

import app.core.settings.Settings;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The local store of receiving sessions for the signed-in account and location: saves a new
 * session, finds one by its key and lists them.
 */
public class ItemSearch {

    private final Realm realm;

    public ItemSearch(Settings settings) {
        realm = open(settings);
    }

    public static Realm open(Settings settings) {
        return Realm.getInstance(new RealmConfiguration.Builder().name(settings.getRealmName("receiving")).build());
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Stores the session with its warehouse, document lines and batches.
     */
    public ReceivingSession save(ReceivingSession session) {
        realm.beginTransaction();
        ReceivingSession managed = realm.copyToRealm(session);
        realm.commitTransaction();
        return managed;
    }

    /**
     * The managed session with this key, or null.
     */
    public ReceivingSession findSession(String sessionKey) {
        return realm.where(ReceivingSession.class).equalTo("sessionUid", sessionKey).findFirst();
    }

    /**
     * The session of this key, so its batches can be read; null when there is none.
     */
    public ReceivingSession search(String sessionKey) {
        return findSession(sessionKey);
    }

    public void close() {
        realm.close();
    }
}
