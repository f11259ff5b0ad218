package app.stockadjustment.model;

/**
 * What the item list dialog shows of one changed or removed line.
 */
public class AdjustmentInfo {
    private final String uid;
    private final String text;

    public AdjustmentInfo(StockAdjustmentItem item) {
        this.uid = item.getUid();
        this.text = item.getItemName() + " (" + item.getItemCode() + ")";
    }

    public String getUid() {
        return uid;
    }

    public String getText() {
        return text;
    }
}
