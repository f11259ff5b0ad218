package app.stocktake.fragment;

import app.stocktake.view.StockTakeItemCallback;

/**
 * A host that keeps its tabs by tag, to pass on what the stock take's controller reports.
 */
public interface Callbacks {

    void register(String tag, StockTakeItemCallback fragment);
}
