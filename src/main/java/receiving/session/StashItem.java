package receiving.session;

import java.util.Date;

import io.realm.RealmModel;

/**
 * A quantity of an item held in the session's stash.
 */
public class StashItem implements RealmModel {

    private long itemId;
    private String matrixBarcode;
    private String serialNumber;
    private String batchNumber;
    private String batchOutletId;
    private Date batchExpiry;
    private double quantity;

    public double getQuantity() {
        return quantity;
    }

    public Date getBatchExpiry() {
        return batchExpiry;
    }
}
