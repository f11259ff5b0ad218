package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import androidx.appcompat.app.AlertDialog;

import app.core.module.common.ui.ErrorMessages;
import app.core.module.feature.receiving.ResString;
import c.a.a.p;
import c.a.a.u;

/**
 * Network error handler for the vendor PO search. It hides progress and offers a retry with the
 * same reference number; the input is left as it was.
 */
class PurchaseOrderSearchErrorCallback implements p.a_2 {

    final ReceivingSessionCreateByDocumentActivity activity;
    final String referenceNo;

    PurchaseOrderSearchErrorCallback(ReceivingSessionCreateByDocumentActivity activity, final String referenceNo) {
        this.activity = activity;
        this.referenceNo = referenceNo;
    }

    @Override
    public void a(u error) {
        activity.hideProgress();

        activity.feedback.showError();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.h(ErrorMessages.getMessage(activity, error));
        builder.p(ResString.general_retry, new PurchaseOrderSearchRetryListener(this));
        builder.i(ResString.general_dismiss, null);
        builder.d(true);
        builder.v();
    }
}
