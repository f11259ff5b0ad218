package app.stockadjustment.dialog;

import app.stockadjustment.model.AdjustmentInfo;
import app.stockadjustment.model.StockAdjustment;

import java.util.List;

/**
 * A part of the item list dialog that follows the adjustment as the screen changes it.
 */
public interface AdjustmentFragment {
    void onItemsRemoved(List<AdjustmentInfo> items);

    void onItemIdsChanged(List<String> itemIds);

    void onItemsUpdated(List<AdjustmentInfo> items);

    void onAdjustmentChanged(StockAdjustment adjustment);

    void onMessage(String message, boolean success);
}
