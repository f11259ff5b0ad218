package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import app.stocktake.session.MessageCallback;

/**
 * Retry reopens the category picker with the same three flags.
 */
class ConfigRetryAction implements MessageCallback {

    final ConfigErrorHandler handler;

    ConfigRetryAction(ConfigErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAction(String errorMessage) {
        handler.activity.showCategoryPicker(handler.flagOne, handler.flagTwo, handler.flagThree);
    }
}
