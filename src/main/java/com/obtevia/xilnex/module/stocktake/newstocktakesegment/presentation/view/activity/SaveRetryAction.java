/*
 * Retry callback that ignores the message and calls saveStockTake again with the uid and mode kept
 * by its SaveErrorHandler.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.module.inventory.stocktake.callback.RetryCallback;

class SaveRetryAction implements RetryCallback {

    final SaveErrorHandler handler;

    SaveRetryAction(SaveErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onRetry(String errorMessage) {
        handler.activity.saveStockTake(handler.uid, handler.mode);
    }
}
