/*
 * Retry callback that ignores the message and calls completeStockTake again with the uid kept by
 * its RemoveErrorHandler.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.module.inventory.stocktake.callback.RetryCallback;

class RemoveRetryAction implements RetryCallback {

    final RemoveErrorHandler handler;

    RemoveRetryAction(RemoveErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onRetry(String errorMessage) {
        handler.activity.completeStockTake(handler.uid);
    }
}
