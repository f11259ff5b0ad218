/*
 * Retry callback that ignores the dialog message and calls submitAdjustment again with the uid,
 * product, batch number, remark, reference and count stored in its UpdateErrorHandler.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.module.inventory.stocktake.callback.RetryCallback;

class UpdateRetryAction implements RetryCallback {

    final UpdateErrorHandler handler;

    UpdateRetryAction(UpdateErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onRetry(String errorMessage) {
        handler.activity.submitAdjustment(handler.uid, handler.product, handler.batchNumber,
                handler.remark, handler.reference, handler.count);
    }
}
