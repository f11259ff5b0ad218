package app.inventory.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * One batch of an item at an outlet, with its batch number, expiry and manufacture dates and the
 * quantity held. Stored from the sync scope "sync.scope.batchItem".
 */
public class BatchRecord extends RealmObject {
    @PrimaryKey
    private long id;
    private long itemId;
    private String batchNo;
    private Date expiryDate;
    private Date manufactureDate;
    private String outletId;
    private double qty;
    private boolean deleted;

    public BatchRecord() {
    }

    /**
     * Null when the batch has no expiry.
     */
    public Date getExpiryDate() {
        return expiryDate;
    }

    public double getQty() {
        return qty;
    }
}
