/*
 * Retry callback that ignores the message and repeats showTypePicker with the three flags and the
 * types list stored in its ItemsErrorHandler.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.module.inventory.stocktake.callback.RetryCallback;

class ItemsRetryAction implements RetryCallback {

    final ItemsErrorHandler handler;

    ItemsRetryAction(ItemsErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onRetry(String errorMessage) {
        handler.activity.showTypePicker(handler.flagOne, handler.flagTwo, handler.flagThree, handler.types);
    }
}
