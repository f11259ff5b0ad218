package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.stocktake.session.MessageCallback;

/**
 * Retry reloads the stock take by the same id.
 */
class FetchRetryAction implements MessageCallback {

    final FetchErrorHandler handler;

    FetchRetryAction(FetchErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction(String errorMessage) {
        handler.activity.loadStockTakeById(handler.stockTakeId);
    }
}
