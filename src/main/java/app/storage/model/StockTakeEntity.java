package app.storage.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

/**
 * A stock take kept on this device: its header as the server knows it (id once it has one), the
 * counted lines, the codes that matched no item, and the ids of the segments loaded into it.
 * Status codes: 1 new or saved locally, 2 saved, 3 confirmed, 4 completed, 5 cancelled, 6 posted.
 */
public class StockTakeEntity extends RealmObject {
    @PrimaryKey
    private String uid;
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
    private int status = 1;
    private String owner;
    private String branch;
    private String remarks;
    private String location;
    private String category;
    private RealmList<StorageItem> items = new RealmList<>();
    private RealmList<StockTakeInvalidItem> invalidItems = new RealmList<>();
    private RealmList<Long> loadedSegmentIds = new RealmList<>();

    public StockTakeEntity() {
    }

    public StockTakeEntity(long id) {
        this.uid = UUID.randomUUID().toString();
        this.id = id;
    }

    public StockTakeEntity(int mode, Date startDate, String createdBy, String outletId, String outletName) {
        this(0);
        this.mode = mode;
        this.startDate = startDate;
        this.createdDate = startDate;
        this.createdBy = createdBy;
        this.outletId = outletId;
        this.outletName = outletName;
    }
}
