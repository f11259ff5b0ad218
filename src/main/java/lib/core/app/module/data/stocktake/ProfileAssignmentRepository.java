package lib.core.app.module.data.stocktake;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Realm;

import java.util.List;

/**
 * Reads the synced profile assignments. Holds one Realm until close().
 */
public class ProfileAssignmentRepository {
    private final Realm realm;

    public ProfileAssignmentRepository(Settings settings) {
        realm = RealmProvider.getRealm(settings);
    }

    /**
     * The assignments of the profiles assigned to the given outlet.
     */
    public List<ProfileAssignment> findByOutlet(String outletId) {
        return realm.where(ProfileAssignment.class).equalTo("outletId", outletId).findAll();
    }

    public void close() {
        realm.close();
    }
}
