package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.stocktake.session.MessageCallback;

/**
 * Retry for an empty result. It reloads the stock take by the same id.
 */
class ProductRetryAction implements MessageCallback {

    final ProductFetchListener listener;

    ProductRetryAction(ProductFetchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(String errorMessage) {
        listener.activity.loadStockTakeById(listener.stockTakeId);
    }
}
