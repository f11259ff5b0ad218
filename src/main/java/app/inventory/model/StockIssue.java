/*
 * Records a stock issue document for one outlet: who issued it, a remark, a status, the accepted
 * lines and a separate list of rejected InvalidSegmentItem entries. The issue date is exchanged as
 * text under "issueDate" and exposed as a lazily parsed, cached Date. setParsedIssueDate rewrites
 * both forms together.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import util.DateUtils;

public class StockIssue {
    @SerializedName("id")
    private long id;
    @SerializedName("outlet")
    private String outlet;
    @SerializedName("issueDate")
    private String issueDateText;
    @SerializedName("issueBy")
    private String issueBy;
    @SerializedName("remark")
    private String remark;
    @SerializedName("status")
    private IssueStatus status;
    @SerializedName("segmentItems")
    private List<StockIssueLine> segmentItems;
    /**
     * Rejected lines kept apart from segmentItems; either list is null when its key is absent from
     * the JSON.
     */
    @SerializedName("invalidItems")
    private List<InvalidSegmentItem> invalidItems;
    // Cached parsed form of issueDateText; not serialized
    private transient Date parsedIssueDate;

    public StockIssue() {
    }


    public long getId() {
        return id;
    }

    public List<InvalidSegmentItem> getInvalidItems() {
        return invalidItems;
    }

    public String getIssueBy() {
        return issueBy;
    }

    /**
     * Parses issueDateText on first use. If DateUtils.parse throws ParseException or
     * IllegalArgumentException, or returns null, the cache stays null and the next call parses
     * again.
     */
    public Date getParsedIssueDate() {
        if (parsedIssueDate == null) {
            try {
                parsedIssueDate = DateUtils.parse(issueDateText);
            } catch (ParseException | IllegalArgumentException e) {
                parsedIssueDate = null;
            }
        }
        return parsedIssueDate;
    }


    public String getOutlet() {
        return outlet;
    }

    public String getRemark() {
        return remark;
    }

    public List<StockIssueLine> getSegmentItems() {
        return segmentItems;
    }

    public IssueStatus getStatus() {
        return status;
    }

    public void setInvalidItems(List<InvalidSegmentItem> invalidItems) {
        this.invalidItems = invalidItems;
    }

    public void setIssueBy(String issueBy) {
        this.issueBy = issueBy;
    }

    /**
     * Sets the cache and formats the text Gson will send; null clears both.
     */
    public void setParsedIssueDate(Date parsedIssueDate) {
        this.parsedIssueDate = parsedIssueDate;
        if (parsedIssueDate == null) {
            issueDateText = null;
        } else {
            this.issueDateText = DateUtils.format(parsedIssueDate);
        }
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSegmentItems(List<StockIssueLine> segmentItems) {
        this.segmentItems = segmentItems;
    }

    public void setStatus(IssueStatus status) {
        this.status = status;
    }

    /**
     * Sets only id, which has no setter; lists, text fields and status stay null until set.
     */
    public StockIssue(long id) {
        this.id = id;
    }

    /**
     * Three states, without the Completed state that MovementHeader.DocumentStatus has; any other
     * JSON string gives a null status.
     */
    public enum IssueStatus {
        @SerializedName("Saved") SAVED,
        @SerializedName("Confirmed") CONFIRMED,
        @SerializedName("Cancelled") CANCELLED
    }
}
