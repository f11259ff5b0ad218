package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import androidx.appcompat.app.AlertDialog;

import app.core.module.common.ui.ErrorMessages;
import app.core.module.feature.receiving.ResString;
import c.a.a.p;
import c.a.a.u;

import java.util.ArrayList;

/**
 * Error handler for one fetch in the addPurchaseOrders chain. It holds the same list objects as
 * that call, not copies: the failed id is still at the head and earlier accepted documents are
 * still collected, so a retry resumes where the chain stopped.
 */
class DocumentLoadErrorCallback implements p.a_2 {

    final ReceivingSessionCreateByDocumentActivity activity;
    final ArrayList purchaseOrderIds;
    final ArrayList documents;

    DocumentLoadErrorCallback(ReceivingSessionCreateByDocumentActivity activity, ArrayList purchaseOrderIds, ArrayList documents) {
        this.activity = activity;
        this.purchaseOrderIds = purchaseOrderIds;
        this.documents = documents;
    }

    @Override
    public void a(u error) {
        activity.hideProgress();

        activity.referNoInput.selectAll();
        activity.referNoInput.requestFocus();
        activity.feedback.showError();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.h(ErrorMessages.getMessage(activity, error));
        builder.p(ResString.general_retry, new DocumentLoadRetryListener(this));
        builder.i(ResString.general_dismiss, null);
        builder.d(true);
        builder.v();
    }
}
