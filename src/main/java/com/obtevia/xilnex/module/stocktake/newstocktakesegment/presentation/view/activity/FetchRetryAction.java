/*
 * Retry callback that ignores the dialog's message and calls loadStockTakeById again with the id
 * stored in its FetchErrorHandler.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.module.inventory.stocktake.callback.RetryCallback;

class FetchRetryAction implements RetryCallback {

    final FetchErrorHandler handler;

    FetchRetryAction(FetchErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onRetry(String errorMessage) {
        handler.activity.loadStockTakeById(handler.stockTakeId);
    }
}
