package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;
import common.lib.util.DialogHelper;

import com.obtevia.xilnex.mobilityeraman.R;

/**
 * Shows an error dialog when a request to load a stock movement segment failed.
 */
class StockReturnLoadErrorListener implements Response.ErrorListener {

    /**
     * Reference to the parent activity calling this listener.
     */
    final StockReturnActivity activity;

    /**
     * Reference to the stock movement segment ID that failed to load.
     */
    final long segmentId;

    /**
     * One instance backs both the retry and the close button, so both act on this activity and
     * segmentId. The progress dialog is hidden before the error dialog appears.
     */
    StockReturnLoadErrorListener(StockReturnActivity activity, long segmentId) {
        this.activity = activity;
        this.segmentId = segmentId;
    }

    /**
     * Displays the error message and hides the progress dialog.
     * @param error  Error object describing the error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Hide the progress indicator
        activity.hideProgress();

        // Display the error message with a retry button
        DialogHelper.confirm(activity,
                null,
                ErrorMessageHelper.getErrorMessage(error),
                false,
                activity.getString(R.string.general_retry),
                new LoadRetryListener(this),
                activity.getString(R.string.general_close),
                new LoadCloseListener(this)).show();
    }
}
