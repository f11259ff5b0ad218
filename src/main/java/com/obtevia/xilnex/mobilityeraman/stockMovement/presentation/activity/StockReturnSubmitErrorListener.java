package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import com.android.volley.TimeoutError;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;
import common.lib.util.DialogHelper;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;

/**
 * Shows an error dialog when a stock movement segment submission failed.
 */
class StockReturnSubmitErrorListener implements Response.ErrorListener {

    /**
     * Reference to the parent activity.
     */
    final StockReturnActivity activity;

    /**
     * UID of the stock movement file that cannot be submitted.
     */
    final String uid;

    /**
     * Stock movement segment object
     */
    final StockMovement movement;

    /**
     * The uid and movement are kept so that every retry resends the same UID and the same segment
     * object, not a newly generated UID.
     */
    StockReturnSubmitErrorListener(StockReturnActivity activity, String uid, StockMovement movement) {
        this.activity = activity;
        this.uid = uid;
        this.movement = movement;
    }

    /**
     * Prompts the error message.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Hide the progress indicator
        activity.hideProgress();

        // networkResponse is null when no HTTP response arrived, so it is checked before reading
        // the status. A 409 or a TimeoutError gets a dialog with only a retry button. Every other error
        // also offers dismiss, which just closes the dialog.
        if (error instanceof TimeoutError || (error.networkResponse != null && error.networkResponse.statusCode == 409)) {
            // Conflict: let the user retry with the same UID
            DialogHelper.alert(activity,
                    null,
                    activity.getString(R.string.volley_error_409_default),
                    false,
                    activity.getString(R.string.general_retry),
                    new SubmitRetryListener(this)).show();
        } else {
            // In case of other errors, allow the user to retry
            DialogHelper.confirm(activity,
                    null,
                    ErrorMessageHelper.getErrorMessage(error),
                    false,
                    activity.getString(R.string.general_retry),
                    new SubmitResubmitListener(this),
                    activity.getString(R.string.general_dismiss),
                    null).show();
        }
    }

}
