package app.storage.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import model.Storage;

import java.util.Date;
import java.util.UUID;

/**
 * A stock-take segment counted on this device: who counts where and when, the profiles that bound
 * which items it may hold, the last shelf used and the counted lines. Known locally by its uid;
 * id is the server's id once it has one.
 */
public class StockTakeSegment extends RealmObject {
    @PrimaryKey
    private String uid;
    private long id;
    /** 1 for an open segment of the scan screens; the segment listing keeps its scan mode here. */
    private int mode;
    private String status;
    private String outletId;
    private String outletName;
    private String issuer;
    private Date createdDate;
    private String remark;
    private RealmList<Long> profileIds = new RealmList<>();
    private RealmList<SegmentItem> items = new RealmList<>();
    private RealmList<StockTakeInvalidItem> invalidItems = new RealmList<>();
    private long storageId;
    private String storageCode;
    private String storageName;

    public StockTakeSegment() {
    }

    public StockTakeSegment(int mode, String outletId, String outletName, String issuer, Date createdDate, String remark,
                            RealmList<SegmentItem> items) {
        this.uid = UUID.randomUUID().toString();
        this.mode = mode;
        this.outletId = outletId;
        this.outletName = outletName;
        this.issuer = issuer;
        this.createdDate = createdDate;
        this.remark = remark;
        this.items = items;
    }

    /**
     * A segment as the server sent it: its id, status and lines.
     */
    public StockTakeSegment(long id, String status, String outletName, String issuer, Date createdDate, String remark,
                            RealmList<SegmentItem> items) {
        this(1, null, outletName, issuer, createdDate, remark, items);
        this.id = id;
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public long getId() {
        return id;
    }

    public int getMode() {
        return mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOutletId() {
        return outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getIssuer() {
        return issuer;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getRemark() {
        return remark;
    }

    public RealmList<SegmentItem> getItems() {
        return items;
    }

    /**
     * The codes counted that matched no item.
     */
    public RealmList<StockTakeInvalidItem> getInvalidItems() {
        return invalidItems;
    }

    /**
     * The quantity counted on all lines.
     */
    public double getTotalQty() {
        double total = 0;
        for (SegmentItem item : items) {
            total += item.getQuantity();
        }
        return total;
    }

    /**
     * The ids of the stock-take profiles ticked for this segment.
     */
    public RealmList<Long> getStockTakeIds() {
        return profileIds;
    }

    public void setProfileIds(RealmList<Long> profileIds) {
        this.profileIds = profileIds;
    }

    public void setStorage(Storage storage) {
        storageId = storage == null ? 0 : storage.getId();
        storageCode = storage == null ? null : storage.getCode();
        storageName = storage == null ? null : storage.getName();
    }

    public long getStorageId() {
        return storageId;
    }

    public String getStorageCode() {
        return storageCode;
    }

    public String getStorageName() {
        return storageName;
    }
}
