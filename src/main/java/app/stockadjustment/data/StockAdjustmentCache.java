package app.stockadjustment.data;

import app.stockadjustment.model.StockAdjustment;

import java.util.HashMap;
import java.util.Map;

/**
 * The adjustments the server last returned while the screen is open, by id, so that one loaded
 * again is shown without asking the server twice.
 */
public class StockAdjustmentCache {
    private final Map<Long, StockAdjustment> adjustments = new HashMap<>();

    public void put(StockAdjustment adjustment) {
        adjustments.put(adjustment.getId(), adjustment);
    }

    public StockAdjustment get(long id) {
        return adjustments.get(id);
    }
}
