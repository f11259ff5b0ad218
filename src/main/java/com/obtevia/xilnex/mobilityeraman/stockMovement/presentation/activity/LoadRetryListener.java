package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

/**
 * Retry listener for all requests to load a stock movement segment.
 */
class LoadRetryListener implements DialogInterface.OnClickListener {

    /**
     * Reference to the request error callbacks.
     */
    final StockReturnLoadErrorListener errorListener;

    LoadRetryListener(StockReturnLoadErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Retries loading the stock movement segment.
     * @param dialog   Dialog box that calls this method.
     * @param which    Button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Retries with the same segment ID. loadSegment shows the progress dialog again before
        // sending the request.
        this.errorListener.activity.loadSegment(this.errorListener.segmentId);
    }
}
