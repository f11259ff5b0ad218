/*
 * Handles a network failure in one step of the purchase order chain run by
 * ReceivingSessionCreateByDocumentActivity.addPurchaseOrders. It holds references to that step's
 * ID list and document list, so Retry resumes from the order that failed while keeping the
 * documents already collected.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import androidx.appcompat.app.AlertDialog;

import app.core.module.common.ui.ErrorMessages;
import com.obtevia.xilnex.mobilityeraman.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

class DocumentLoadErrorCallback implements Response.ErrorListener {

    final ReceivingSessionCreateByDocumentActivity activity;
    final ArrayList purchaseOrderIds;
    final ArrayList documents;

    DocumentLoadErrorCallback(ReceivingSessionCreateByDocumentActivity activity, ArrayList purchaseOrderIds, ArrayList documents) {
        this.activity = activity;
        this.purchaseOrderIds = purchaseOrderIds;
        this.documents = documents;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideProgress();

        // The reference text is selected and focused so the user can type over it.
        activity.referNoInput.selectAll();
        activity.referNoInput.requestFocus();
        activity.feedback.error();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(ErrorMessages.getMessage(activity, error));
        // Dismiss ends the chain, and the documents collected so far never reach the adapter.
        builder.setPositiveButton(R.string.general_retry, new DocumentLoadRetryListener(this));
        builder.setNegativeButton(R.string.general_dismiss, null);
        builder.setCancelable(true);
        builder.show();
    }
}
