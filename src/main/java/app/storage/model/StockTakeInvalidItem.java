package app.storage.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * A code counted in a stock take or segment that matched no item, with its quantity and shelf.
 */
public class StockTakeInvalidItem extends RealmObject {
    @PrimaryKey
    private String uid;
    private String ownerUid;
    private String keyword;
    private double quantity;
    private String storageName;

    public StockTakeInvalidItem() {
    }

    public StockTakeInvalidItem(String keyword, double quantity, String storageName) {
        this.uid = UUID.randomUUID().toString();
        this.keyword = keyword;
        this.quantity = quantity;
        this.storageName = storageName;
    }

    /**
     * A new invalid code in the realm, owned by the stock take or segment with this uid.
     */
    public static StockTakeInvalidItem create(Realm realm, String ownerUid, String keyword, double quantity, String storageName) {
        StockTakeInvalidItem item = new StockTakeInvalidItem(keyword, quantity, storageName);
        item.ownerUid = ownerUid;
        return realm.copyToRealm(item);
    }

    public String getKeyword() {
        return keyword;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getStorageName() {
        return storageName;
    }
}
