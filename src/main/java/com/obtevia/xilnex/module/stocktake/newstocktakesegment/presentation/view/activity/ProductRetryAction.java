/*
 * Retry callback for the no-result dialog; it ignores the message and calls loadStockTakeById
 * again with the id kept by its ProductFetchListener.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.module.inventory.stocktake.callback.RetryCallback;

class ProductRetryAction implements RetryCallback {

    final ProductFetchListener listener;

    ProductRetryAction(ProductFetchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRetry(String errorMessage) {
        listener.activity.loadStockTakeById(listener.stockTakeId);
    }
}
