package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

/**
 * Resubmits the movement request with the same UID after a failed submission.
 */
class SubmitResubmitListener implements DialogInterface.OnClickListener {

    /**
     * Reference to the parent request.
     */
    final StockReturnSubmitErrorListener errorListener;

    SubmitResubmitListener(StockReturnSubmitErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Resubmits the stock movement file with the same UID.
     * @param dialog   Dialog box that calls this method.
     * @param which    Button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same resend as SubmitRetryListener. It uses the stored UID and movement, and
        // submitSegment shows its progress dialog again.
        this.errorListener.activity.submitSegment(
                this.errorListener.uid,
                this.errorListener.movement
        );
    }
}
