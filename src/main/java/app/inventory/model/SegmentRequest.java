package app.inventory.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The segment envelope: one segment going out or coming back, or a list of them.
 */
public class SegmentRequest {
    @SerializedName("segment")
    private StockIssue segment;
    @SerializedName("segments")
    private List<StockIssue> segments;

    public SegmentRequest(StockIssue segment) {
        this.segment = segment;
    }

    public StockIssue getSegment() {
        return segment;
    }

    public List<StockIssue> getSegments() {
        return segments;
    }
}
