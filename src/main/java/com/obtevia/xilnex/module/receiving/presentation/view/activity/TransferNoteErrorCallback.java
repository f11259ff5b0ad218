package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import androidx.appcompat.app.AlertDialog;

import app.core.module.common.ui.ErrorMessages;
import app.core.module.feature.receiving.ResString;
import c.a.a.p;
import c.a.a.u;

/**
 * Network error handler for a transfer note load. It hides progress first, selects the reference
 * text for re-entry, and offers a retry with the same id.
 */
class TransferNoteErrorCallback implements p.a_2 {

    final ReceivingSessionCreateByDocumentActivity activity;
    final long transferNoteId;

    TransferNoteErrorCallback(ReceivingSessionCreateByDocumentActivity activity, final long transferNoteId) {
        this.activity = activity;
        this.transferNoteId = transferNoteId;
    }

    @Override
    public void a(u error) {
        activity.hideProgress();

        activity.referNoInput.selectAll();
        activity.referNoInput.requestFocus();
        activity.feedback.showError();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.h(ErrorMessages.getMessage(activity, error));
        builder.p(ResString.general_retry, new TransferNoteRetryListener(this));
        builder.i(ResString.general_dismiss, null);
        builder.d(true);
        builder.v();
    }
}
