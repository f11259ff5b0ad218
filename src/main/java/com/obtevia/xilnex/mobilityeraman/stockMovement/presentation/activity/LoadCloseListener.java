package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

/**
 * Close listener for all requests to load a stock movement segment.
 */
class LoadCloseListener implements DialogInterface.OnClickListener {

    /**
     * Reference to the request's error callbacks.
     */
    final StockReturnLoadErrorListener errorListener;

    LoadCloseListener(StockReturnLoadErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Closes the dialog object and finishes the activity.
     * @param dialog   Dialog box that calls this method.
     * @param which    Button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Closing gives up on the load. The activity is finished because it has no segment to
        // show.
        this.errorListener.activity.finish();
    }
}
