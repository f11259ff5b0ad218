/*
 * Handles a failed submit of a receiving movement by hiding the progress dialog and offering a
 * retry through submitSegment. A timeout or an HTTP 409 response retries with the failed attempt's
 * uid, and any other error retries with a new random uid; both keep the same segment.
 * SUBMIT_REQUEST_TAG is the tag ReceivingActivity posts the submit under and cancels in onDestroy.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;

import core.common.net.ErrorMessageHelper;

import common.lib.util.DialogHelper;

import java.util.UUID;

/**
 * Error Listener for submitting a Receiving Segment
 */

class SubmitErrorListener implements Response.ErrorListener {
    static public final String SUBMIT_REQUEST_TAG = "tg.st.sk.mt";

    final ReceivingActivity receivingActivity;
    final String segmentUid;
    final StockMovement segment;

    SubmitErrorListener(ReceivingActivity receivingActivity, String segmentUid, StockMovement segment) {
        this.receivingActivity = receivingActivity;
        this.segmentUid = segmentUid;
        this.segment = segment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        receivingActivity.hideProgress();
        // networkResponse is null when no HTTP response arrived, so such non-timeout failures take
        // the new-uid branch. For example, status 409 reuses segmentUid, while status 500 draws a
        // new uid.
        if (error instanceof TimeoutError || (error.networkResponse != null && error.networkResponse.statusCode == 409)) {
            // Timeout or HTTP 409: retry with the same uid
            DialogHelper.alert(receivingActivity, null,
                    receivingActivity.getString(R.string.volley_error_409_default),
                    false, receivingActivity.getString(R.string.general_retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            receivingActivity.submitSegment(segmentUid, segment);
                        }
                    })
                    .show();
        } else { // Other errors: retry with a new uid
            // Shows the message ErrorMessageHelper builds from the error, with retry and dismiss
            // buttons; dismiss has no listener, so the activity stays open with the segment
            // unsent.
            DialogHelper.confirm(receivingActivity,
                    null,
                    ErrorMessageHelper.getErrorMessage(error),
                    false,
                    receivingActivity.getString(R.string.general_retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            receivingActivity.submitSegment(UUID.randomUUID().toString(), segment);
                        }
                    },
                    receivingActivity.getString(R.string.general_dismiss),
                    null).show();
        }
    }
}
