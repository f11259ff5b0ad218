package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

/**
 * Calls the method to resubmit the movement request to the API server.
 */
class SubmitRetryListener implements DialogInterface.OnClickListener {

    /**
     * Reference to the parent request.
     */
    final StockReturnSubmitErrorListener errorListener;

    SubmitRetryListener(StockReturnSubmitErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Calls the submit segment method to resend the request.
     * @param dialog   Dialog box that calls this method.
     * @param which    Button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Resends with the stored UID, so the repeated request carries the same UID as the one
        // that failed.
        this.errorListener.activity.submitSegment(this.errorListener.uid, this.errorListener.movement);
    }
}
