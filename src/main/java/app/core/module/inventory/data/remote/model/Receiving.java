/*
 * Receiving document exchanged with the server by ReceivingService. The constructor builds one
 * from a session and files its source ids under the purchase order or transfer field, by type.
 * Fields it leaves unset, such as the id and number, are read from a server reply. Dates travel as
 * epoch milliseconds.
 */
package app.core.module.inventory.data.remote.model;

import java.util.Date;
import java.util.List;

/**
 * A receiving as the server holds it: its document, where and by whom the goods were received,
 * the vendor's invoice, the documents it received against and the items.
 */
public class Receiving {

    public enum Type {
        PURCHASE_ORDER, DIRECT_RECEIVE, TRANSFER_RECEIVE
    }

    public enum Status {
        NEW, SAVED, COMPLETED, CANCELLED
    }

    /**
     * The constructor never sets this, so it is null unless the receiving was read from a reply.
     */
    private Long id;
    private String sessionKey;
    private String no;
    private Type type;
    private Status status;
    /**
     * Stored as epoch milliseconds, with null for no date. The getters wrap it in a new Date on
     * each call, so changing a returned Date leaves the receiving unchanged.
     */
    private Long date;
    private String receiveBy;
    private String location;
    private String invoiceNo;
    /**
     * The constructor does not set this, so it is 0 unless read from a reply.
     */
    private double invoiceAmount;
    private Long invoiceDate;
    private Long postingDate;
    private String vendorName;
    private String vendorCode;
    private String remark;
    private String purchaseOrderIds;
    private String transferId;
    private List<ReceivingItem> items;

    public Receiving(String sessionKey, Type type, Status status, Date date, String receiveBy, String location,
                     String invoiceNo, String vendorName, String vendorCode, String remark, String sourceIds,
                     List<ReceivingItem> items) {
        this.sessionKey = sessionKey;
        this.type = type;
        this.status = status;
        // A null date stays null instead of failing on getTime.
        this.date = date == null ? null : date.getTime();
        this.receiveBy = receiveBy;
        this.location = location;
        this.invoiceNo = invoiceNo;
        this.vendorName = vendorName;
        this.vendorCode = vendorCode;
        this.remark = remark;
        // Only one source field is filled. Type PURCHASE_ORDER with sourceIds "12,15" sets
        // purchaseOrderIds to "12,15" and leaves transferId null, while DIRECT_RECEIVE keeps
        // neither.
        if (type == Type.PURCHASE_ORDER) {
            this.purchaseOrderIds = sourceIds;
        } else if (type == Type.TRANSFER_RECEIVE) {
            this.transferId = sourceIds;
        }
        this.items = items;
    }

    public Long getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public Type getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }

    public Date getDate() {
        return date == null ? null : new Date(date);
    }

    public String getReceiveBy() {
        return receiveBy;
    }

    public String getLocation() {
        return location;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public double getInvoiceAmount() {
        return invoiceAmount;
    }

    public Date getInvoiceDate() {
        return invoiceDate == null ? null : new Date(invoiceDate);
    }

    public Date getPostingDate() {
        return postingDate == null ? null : new Date(postingDate);
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * The ids of the purchase orders received, comma separated.
     */
    public String getPurchaseOrderIds() {
        return purchaseOrderIds;
    }

    public String getTransferId() {
        return transferId;
    }

    public List<ReceivingItem> getItems() {
        return items;
    }
}
