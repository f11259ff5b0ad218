package app.module.inventory.stocktake.segment.session.view.manager;

import app.core.result.AddItemResult;
import app.storage.model.StockTakeEntity;
import app.storage.model.StorageItem;
import model.ReceivingLine;

/**
 * The stock take being counted on the stock take screen.
 */
public interface StockTakeSession {

    StockTakeEntity getStockTake();

    void setStockTake(StockTakeEntity stockTake);

    /**
     * The stored line counting the same item, batch, serial and variant as restricted or not.
     */
    StorageItem findItem(ReceivingLine line, boolean restricted);

    /**
     * Counts the line, merging it into a matching line. The caller holds the write transaction.
     */
    AddItemResult addLine(ReceivingLine line, boolean restricted);

    void dispose();
}
