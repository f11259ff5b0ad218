package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.stocktake.session.MessageCallback;

/**
 * Retry for a failed completion. It calls completeStockTake again with the same uid.
 */
class RemoveRetryAction implements MessageCallback {

    final RemoveErrorHandler handler;

    RemoveRetryAction(RemoveErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction(String errorMessage) {
        handler.activity.completeStockTake(handler.uid);
    }
}
