/*
 * Retry callback for the config error dialog; it ignores the message it is given and calls
 * showCategoryPicker again with the flags its handler captured.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.module.inventory.stocktake.callback.RetryCallback;

class ConfigRetryAction implements RetryCallback {

    final ConfigErrorHandler handler;

    ConfigRetryAction(ConfigErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onRetry(String errorMessage) {
        handler.activity.showCategoryPicker(handler.flagOne, handler.flagTwo, handler.flagThree);
    }
}
