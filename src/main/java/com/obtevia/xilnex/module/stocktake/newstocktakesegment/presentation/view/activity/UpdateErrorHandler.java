/*
 * Error listener for submitting an adjustment: it closes the progress indicator, binds the
 * session's stock take to the screen again, and shows an error dialog whose retry submits the same
 * adjustment with every captured argument.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.R;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import app.inventory.model.ProductModel;
import app.core.AppContext;
import core.common.net.ErrorMessageHelper;

import java.net.HttpURLConnection;

class UpdateErrorHandler implements Response.ErrorListener {

    final StockTakeActivity activity;
    final String uid;
    final ProductModel product;
    final String batchNumber;
    final String remark;
    final String reference;
    final int count;

    UpdateErrorHandler(StockTakeActivity activity, String uid, ProductModel product,
            String batchNumber, String remark, String reference, int count) {
        this.activity = activity;
        this.uid = uid;
        this.product = product;
        this.batchNumber = batchNumber;
        this.remark = remark;
        this.reference = reference;
        this.count = count;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.dismissProgress();
        // Binding from the session before the dialog appears resets the screen to the session's
        // stock take after the failed request.
        activity.bindStockTake(activity.getSession().getStockTake());
        String errMessage = ErrorMessageHelper.getErrorMessage(error);

        UpdateRetryAction action = new UpdateRetryAction(this);

        // A timeout or HTTP 409 shows the default 409 string, read through the application
        // context, and passes the uid to the dialog; other errors show the helper's message with
        // null.
        if (error instanceof TimeoutError || (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT)) {
            Context context = AppContext.getContext();

            String errMsg = context.getString(R.string.volley_error_409_default);

            activity.showErrorDialog(uid, errMsg, action);
        } else {
            activity.showErrorDialog(null, errMessage, action);
        }
    }
}
