/*
 * Handles a failed queue number fetch: it closes the progress dialog, plays error feedback and
 * offers Retry, which calls loadQueueNumber with the stored number, or Dismiss. The reference
 * field is left as it is. Failures while the queue's purchase orders load go to
 * DocumentLoadErrorCallback instead.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import androidx.appcompat.app.AlertDialog;

import app.core.module.common.ui.ErrorMessages;
import com.obtevia.xilnex.mobilityeraman.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class QueueNumberErrorCallback implements Response.ErrorListener {

    final ReceivingSessionCreateByDocumentActivity activity;
    final long queueNumber;

    QueueNumberErrorCallback(ReceivingSessionCreateByDocumentActivity activity, final long queueNumber) {
        this.activity = activity;
        this.queueNumber = queueNumber;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideProgress();

        activity.feedback.error();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(ErrorMessages.getMessage(activity, error));
        builder.setPositiveButton(R.string.general_retry, new QueueNumberRetryListener(this));
        builder.setNegativeButton(R.string.general_dismiss, null);
        builder.setCancelable(true);
        builder.show();
    }
}
