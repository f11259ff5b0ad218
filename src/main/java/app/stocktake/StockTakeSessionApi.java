package app.stocktake;

import app.core.result.AddItemResult;
import app.storage.model.SegmentItem;
import c.f.e.c.g.n.stocktake.model.ItemRef;
import model.ReceivingLine;

/**
 * Counts lines into one stock-take segment.
 */
public interface StockTakeSessionApi {

    double getQuantity();

    /**
     * Validates the line and adds it under the restriction type, merging it into a matching line.
     */
    AddItemResult addItem(ReceivingLine line, ItemRef itemRef);

    /**
     * The stored line the given line would merge into under this restriction type, or null.
     */
    SegmentItem findExistingLine(ReceivingLine line, int stockType);
}
