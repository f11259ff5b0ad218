/*
 * Handles a failed fetch of a receiving movement by server id: it hides the progress dialog and
 * shows the message that ErrorMessageHelper builds from the error. Retry calls loadSegmentById
 * again with the same segmentId, which shows a new progress dialog and sends the request again.
 * Close dismisses the dialog and finishes the activity. LOAD_REQUEST_TAG is the tag
 * ReceivingActivity issues the load under and cancels in onDestroy.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtevia.xilnex.mobilityeraman.R;

import core.common.net.ErrorMessageHelper;

import common.lib.util.DialogHelper;

/**
 * Error Listener for loading a Receiving Segment from the server
 */

class LoadErrorListener implements Response.ErrorListener {
    static public final String LOAD_REQUEST_TAG = "tg.fh.sk.mt";

    final ReceivingActivity receivingActivity;
    final long segmentId;

    LoadErrorListener(ReceivingActivity receivingActivity, long segmentId) {
        this.receivingActivity = receivingActivity;
        this.segmentId = segmentId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hiding the progress dialog first keeps it from sitting over the error dialog.
        receivingActivity.hideProgress();
        DialogHelper.confirm(receivingActivity,
                null,
                ErrorMessageHelper.getErrorMessage(error),
                false,
                receivingActivity.getString(R.string.general_retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        receivingActivity.loadSegmentById(segmentId);
                    }
                },
                receivingActivity.getString(R.string.general_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        dialogInterface.dismiss();
                        receivingActivity.finish();
                    }
                }).show();
    }
}
