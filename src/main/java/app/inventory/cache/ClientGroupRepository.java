/*
 * Wraps a Realm instance; loadParentGroups returns only the ClientGroupPrice rows that some
 * ProductPricing lists in its clientGroupRowList.
 */
package app.inventory.cache;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;

public class ClientGroupRepository {
    private final Realm realm;

    public ClientGroupRepository(Realm realm) {
        this.realm = realm;
    }

    public List<ClientGroupPrice> loadParentGroups() {
        RealmQuery<ClientGroupPrice> query = realm.where(ClientGroupPrice.class);
        query.isNotEmpty("parents");
        return query.findAll();
    }
}
