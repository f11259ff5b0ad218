package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.stocktake.session.MessageCallback;

/**
 * Retry reruns checkAdjustmentFields for the same product.
 */
class LoadRetryAction implements MessageCallback {

    final LoadErrorHandler handler;

    LoadRetryAction(LoadErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction(String errorMessage) {
        handler.activity.checkAdjustmentFields(handler.product);
    }
}
