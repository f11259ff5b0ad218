package lib.core.app.module.data.stocktake;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One outlet a stock take profile is assigned to, stored from the sync scope
 * "sync.scope.profileLocation".
 */
public class ProfileAssignment extends RealmObject {
    @PrimaryKey
    private long id;
    private long profileId;
    private String outletId;

    public ProfileAssignment() {
    }

    public long getProfileId() {
        return profileId;
    }
}
