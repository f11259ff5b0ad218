package app.inventory.model;

import java.util.Date;
import java.util.List;

/**
 * A purchase order as the server holds it: where it is to be received, its status, the date the
 * goods are expected by, the vendor and the lines ordered.
 */
public class PurchaseOrder {

    public enum Status {
        DRAFT, CONFIRMED, PARTIALLY_RECEIVED, RECEIVED, CANCELLED
    }

    private long id;
    private String no;
    private String vendorPoNo;
    private String locationCode;
    private Status status;
    private Long expectedDate;
    private String vendorId;
    private String vendorName;
    private String contact;
    private String carrierName;
    private String remark;
    private List<PurchaseOrderItem> items;

    public long getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getVendorPoNo() {
        return vendorPoNo;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public Status getStatus() {
        return status;
    }

    public Date getExpectedDate() {
        return expectedDate == null ? null : new Date(expectedDate);
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getContact() {
        return contact;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getRemark() {
        return remark;
    }

    public List<PurchaseOrderItem> getItems() {
        return items;
    }
}
