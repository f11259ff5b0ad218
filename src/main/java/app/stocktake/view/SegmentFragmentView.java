package app.stocktake.view;

import app.storage.model.StockTakeSegment;

/**
 * A tab told when the segment its host shows changes.
 */
public interface SegmentFragmentView {

    void onPurchaseOrderChanged(StockTakeSegment order);
}
