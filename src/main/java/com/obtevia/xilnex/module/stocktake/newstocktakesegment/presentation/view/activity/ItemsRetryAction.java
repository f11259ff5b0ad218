package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.stocktake.session.MessageCallback;

/**
 * Retry reopens the type picker with the same flags and types list.
 */
class ItemsRetryAction implements MessageCallback {

    final ItemsErrorHandler handler;

    ItemsRetryAction(ItemsErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction(String errorMessage) {
        handler.activity.showTypePicker(handler.flagOne, handler.flagTwo, handler.flagThree, handler.types);
    }
}
