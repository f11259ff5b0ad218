/*
 * Retry callback that ignores the dialog message and calls checkAdjustmentFields again with the
 * product kept by its LoadErrorHandler.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.module.inventory.stocktake.callback.RetryCallback;

class LoadRetryAction implements RetryCallback {

    final LoadErrorHandler handler;

    LoadRetryAction(LoadErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onRetry(String errorMessage) {
        handler.activity.checkAdjustmentFields(handler.product);
    }
}
