package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.stocktake.session.MessageCallback;

/**
 * Retry for a failed save. It calls saveStockTake again with the handler's uid and mode.
 */
class SaveRetryAction implements MessageCallback {

    final SaveErrorHandler handler;

    SaveRetryAction(SaveErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction(String errorMessage) {
        handler.activity.saveStockTake(handler.uid, handler.mode);
    }
}
