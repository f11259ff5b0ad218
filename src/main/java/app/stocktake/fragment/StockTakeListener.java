package app.stocktake.fragment;

import app.storage.model.StockTakeEntity;

/**
 * A tab of a stock take screen, told when the stock take or its status changes.
 */
public interface StockTakeListener {

    void onStockTakeChanged(StockTakeEntity entity);

    void onStatusChanged(String status, boolean hasPendingTask);
}
