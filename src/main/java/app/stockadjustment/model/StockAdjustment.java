package app.stockadjustment.model;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;
import java.util.List;

/**
 * A stock or wastage adjustment of one outlet: its lines and where it stands (NEW until the server
 * first stores it, then SAVED, CONFIRMED or CANCELLED). The server sends and takes it in this
 * form.
 */
@RealmClass
public class StockAdjustment implements RealmModel {
    @PrimaryKey
    private String uid;
    private long id;
    private String status;
    private String outletId;
    private boolean wastage;
    private String remark;
    private String cancelBy;
    private Date date;
    private RealmList<StockAdjustmentItem> items;

    public StockAdjustment() {
    }

    public StockAdjustment(String uid) {
        this.uid = uid;
    }

    /**
     * A new adjustment: no lines yet, dated now.
     */
    public void initialize() {
        status = "NEW";
        date = new Date();
        items = new RealmList<>();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOutletId(String outletId) {
        this.outletId = outletId;
    }

    public void setWastage(boolean wastage) {
        this.wastage = wastage;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCancelBy(String cancelBy) {
        this.cancelBy = cancelBy;
    }

    public List<StockAdjustmentItem> getItems() {
        if (items == null) {
            items = new RealmList<>();
        }
        return items;
    }

    /**
     * The on-hand quantity of the lines' items before the adjustment.
     */
    public double getTotalQtyOnHand() {
        double total = 0;
        for (StockAdjustmentItem item : getItems()) {
            total += item.getActualOnHand();
        }
        return total;
    }

    public double getTotalCostOnHand() {
        double total = 0;
        for (StockAdjustmentItem item : getItems()) {
            total += item.getActualOnHand() * item.getUnitCost();
        }
        return total;
    }

    /**
     * The change of on-hand quantity the lines make, up less down.
     */
    public double getTotalQtyAdjusted() {
        double total = 0;
        for (StockAdjustmentItem item : getItems()) {
            total += item.getOnHandQuantity() != null ? item.getOnHandQuantity() : 0;
        }
        return total;
    }

    public double getTotalCostAdjusted() {
        double total = 0;
        for (StockAdjustmentItem item : getItems()) {
            total += (item.getOnHandQuantity() != null ? item.getOnHandQuantity() : 0) * item.getUnitCost();
        }
        return total;
    }
}
