package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import androidx.appcompat.app.AlertDialog;

import app.core.module.common.ui.ErrorMessages;
import app.core.module.feature.receiving.ResString;
import c.a.a.p;
import c.a.a.u;

/**
 * Network error handler for a queue number lookup. It closes the progress dialog and offers retry
 * or dismiss, and it leaves the reference input's text unselected.
 */
class QueueNumberErrorCallback implements p.a_2 {

    final ReceivingSessionCreateByDocumentActivity activity;
    final long queueNumber;

    QueueNumberErrorCallback(ReceivingSessionCreateByDocumentActivity activity, final long queueNumber) {
        this.activity = activity;
        this.queueNumber = queueNumber;
    }

    @Override
    public void a(u error) {
        activity.hideProgress();

        activity.feedback.showError();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.h(ErrorMessages.getMessage(activity, error));
        builder.p(ResString.general_retry, new QueueNumberRetryListener(this));
        builder.i(ResString.general_dismiss, null);
        builder.d(true);
        builder.v();
    }
}
