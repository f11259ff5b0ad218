/*
 * Realm-persisted stock take: a header row keyed by a random uid, plus three owned lists of
 * counted StorageItem lines, StockTakeInvalidItem codes and the Long ids of loaded segments. The
 * totals methods walk items afresh on each call and keep restricted (bad) and unrestricted stock
 * apart; nothing is cached, so they reflect the list as it stands. findItem matches a
 * ReceivingLine to a stored line by item, batch, serial and matrix code. Lines and invalid codes
 * are separate Realm objects, so deleteWithItems must run inside a write transaction that the
 * caller opens.
 */
package app.storage.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import model.ReceivingLine;

import java.util.Date;
import java.util.UUID;

/**
 * A stock take kept on this device: its header as the server knows it (id once it has one), the
 * counted lines, the codes that matched no item, and the ids of the segments loaded into it.
 * Status codes, as StockTakeConverter writes them: 1 new, 2 saved, 3 confirmed, 4 completed,
 * 5 cancelled, 6 posted.
 */
public class StockTakeEntity extends RealmObject {
    /**
     * Primary key, a random UUID from the constructors below; SegmentStore's findEntity and delete
     * look the row up by it.
     */
    @PrimaryKey
    private String uid;
    /**
     * Server id; the local constructor passes 0 and it stays 0 until setId stores the server's
     * number.
     */
    private long id;
    private int mode;
    private String name;
    private String description;
    private Date startDate;
    private Date endDate;
    private String outletId;
    private String outletName;
    private String createdBy;
    private String type;
    private String reference;
    private boolean enabled;
    private Date createdDate;
    private String modifiedBy;
    private Date modifiedDate;
    private String approvedBy;
    private Date approvedDate;
    /**
     * Starts at 1, which getStatusName shows as New.
     */
    private int status = 1;
    private String owner;
    private String branch;
    private String remarks;
    private String remark;
    private String location;
    private String category;
    private String updatedBy;
    private Date stockTakeDate;
    private String stockTakeType;
    private int totalItemCount;
    private long adjustmentId;
    private long version;
    /**
     * Owned lines that deleteWithItems removes along with the stock take; the totals and findItem
     * scan them in list order.
     */
    private RealmList<StorageItem> items = new RealmList<>();
    private RealmList<StockTakeInvalidItem> invalidItems = new RealmList<>();
    private RealmList<Long> loadedSegmentIds = new RealmList<>();
    /**
     * Id, code and name are copied out of the shelf, so they keep the values they had when
     * setLastStorage ran.
     */
    private long lastStorageId;
    private String lastStorageCode;
    private String lastStorageName;

    /**
     * Realm needs a public no-argument constructor to create managed instances; unlike the other
     * constructors it sets no uid.
     */
    public StockTakeEntity() {
    }

    /**
     * Each call draws a new random UUID as the primary key, so two entities built with the same
     * server id are still distinct rows, and SegmentStore.save with copyToRealmOrUpdate inserts
     * rather than updates.
     */
    public StockTakeEntity(long id) {
        this.uid = UUID.randomUUID().toString();
        this.id = id;
    }

    /**
     * Builds a stock take that exists only on the device, with id 0, and with createdDate set to
     * the same Date as startDate so both start equal.
     */
    public StockTakeEntity(int mode, Date startDate, String createdBy, String outletId, String outletName) {
        this(0);
        this.mode = mode;
        this.startDate = startDate;
        this.createdDate = startDate;
        this.createdBy = createdBy;
        this.outletId = outletId;
        this.outletName = outletName;
    }

    /**
     * The name of a status code.
     */
    public static String getStatusName(int status) {
        // Code 1 and any unlisted code, such as 0 or 7, fall through to default and read as New.
        switch (status) {
            case 2:
                return "Saved";
            case 3:
                return "Confirmed";
            case 4:
                return "Completed";
            case 5:
                return "Cancelled";
            case 6:
                return "Posted";
            default:
                return "New";
        }
    }

    public String getUid() {
        return uid;
    }

    public RealmList<StorageItem> getItems() {
        return items;
    }

    public RealmList<StockTakeInvalidItem> getInvalidItems() {
        return invalidItems;
    }

    public void setInvalidItems(RealmList<StockTakeInvalidItem> invalidItems) {
        this.invalidItems = invalidItems;
    }

    /**
     * The server ids of the segments loaded into this stock take, each loaded once.
     */
    public RealmList<Long> getLoadedSegmentIds() {
        return loadedSegmentIds;
    }

    /**
     * Remembers the shelf counted on last.
     */
    public void setLastStorage(model.Storage storage) {
        lastStorageId = storage.getId();
        lastStorageCode = storage.getCode();
        lastStorageName = storage.getName();
    }

    /**
     * Removes the stock take with its lines and invalid codes; the caller holds the transaction.
     */
    public void deleteWithItems() {
        // Children are deleted first, because once deleteFromRealm runs the object is invalid and
        // reading items or invalidItems would throw.
        items.deleteAllFromRealm();
        invalidItems.deleteAllFromRealm();
        deleteFromRealm();
    }

    /**
     * All counted, restricted and unrestricted.
     */
    public double getTotalQuantity() {
        double total = 0;
        for (StorageItem item : items) {
            // Null quantities count as 0: a line with quantity 3 and restricted 2 adds 5, and one
            // with quantity 4 and restricted null adds 4, giving 9.
            total += (item.getQuantity() == null ? 0 : item.getQuantity()) + (item.getRestrictQuantity() == null ? 0 : item.getRestrictQuantity());
        }
        return total;
    }

    /**
     * The unrestricted stock counted.
     */
    public double getTotalPhysical() {
        double total = 0;
        for (StorageItem item : items) {
            total += item.getQuantity() == null ? 0 : item.getQuantity();
        }
        return total;
    }

    /**
     * The stock on hand of the counted lines.
     */
    public double getTotalOnHand() {
        double total = 0;
        for (StorageItem item : items) {
            total += item.getOnHand();
        }
        return total;
    }

    /**
     * The unrestricted stock counted less the stock on hand, over the lines counted.
     */
    public double getTotalDifferences() {
        // Negative when fewer were counted than are on hand; counting 12 against 15 on hand gives
        // -3.
        return getTotalPhysical() - getTotalOnHand();
    }

    /**
     * The restricted (bad) stock counted.
     */
    public double getBadTotalPhysical() {
        double total = 0;
        for (StorageItem item : items) {
            total += item.getRestrictQuantity() == null ? 0 : item.getRestrictQuantity();
        }
        return total;
    }

    /**
     * The restricted stock on hand of the counted lines.
     */
    public double getBadTotalOnHand() {
        double total = 0;
        for (StorageItem item : items) {
            total += item.getRestrictOnHand();
        }
        return total;
    }

    /**
     * Works like getTotalDifferences for restricted stock; 2 bad counted against 5 restricted on
     * hand gives -3.
     */
    public double getBadTotalDifferences() {
        return getBadTotalPhysical() - getBadTotalOnHand();
    }

    /**
     * The stored line counting the same item, batch, serial and matrix variant as this line, or
     * null.
     */
    public StorageItem findItem(ReceivingLine line) {
        // The first match in list order wins. Objects.equals treats two nulls as equal, so a line
        // with no batch, serial or matrix code matches a stored line that also has none, while a
        // null against a value does not match.
        for (StorageItem item : items) {
            if (item.getItemId() == line.getItemId() && java.util.Objects.equals(item.getBatchNo(), line.getBatchNumber())
                    && java.util.Objects.equals(item.getSerialNumber(), line.getSerialNumber())
                    && java.util.Objects.equals(item.getMatrixCode(), line.getMatrixBarcode())) {
                return item;
            }
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getOutletId() {
        return outletId;
    }

    public void setOutletId(String outletId) {
        this.outletId = outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        this.approvedDate = approvedDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getStockTakeDate() {
        return stockTakeDate;
    }

    public void setStockTakeDate(Date stockTakeDate) {
        this.stockTakeDate = stockTakeDate;
    }

    public String getStockTakeType() {
        return stockTakeType;
    }

    public void setStockTakeType(String stockTakeType) {
        this.stockTakeType = stockTakeType;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public long getAdjustmentId() {
        return adjustmentId;
    }

    public void setAdjustmentId(long adjustmentId) {
        this.adjustmentId = adjustmentId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
