package receiving.session;

import io.realm.RealmList;
import io.realm.RealmModel;

/**
 * The session's stash: items put aside that count toward what the session has received.
 */
public class Warehouse implements RealmModel {

    private String uid;
    private String sessionUid;
    private RealmList<StashItem> stashItems = new RealmList<>();

    public Warehouse() {
    }

    public Warehouse(String uid, String sessionUid) {
        this.uid = uid;
        this.sessionUid = sessionUid;
    }

    public RealmList<StashItem> getStashItems() {
        return stashItems;
    }
}
