/*
 * Handles a failed transfer note fetch. The progress dialog is closed, the reference field is
 * selected and focused for retyping, error feedback plays, and a dialog shows the ErrorMessages
 * text with Retry, which reloads the same transfer note ID, and Dismiss.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import androidx.appcompat.app.AlertDialog;

import app.core.module.common.ui.ErrorMessages;
import com.obtevia.xilnex.mobilityeraman.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class TransferNoteErrorCallback implements Response.ErrorListener {

    final ReceivingSessionCreateByDocumentActivity activity;
    final long transferNoteId;

    TransferNoteErrorCallback(ReceivingSessionCreateByDocumentActivity activity, final long transferNoteId) {
        this.activity = activity;
        this.transferNoteId = transferNoteId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideProgress();

        activity.referNoInput.selectAll();
        activity.referNoInput.requestFocus();
        activity.feedback.error();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(ErrorMessages.getMessage(activity, error));
        builder.setPositiveButton(R.string.general_retry, new TransferNoteRetryListener(this));
        builder.setNegativeButton(R.string.general_dismiss, null);
        builder.setCancelable(true);
        builder.show();
    }
}
