/*
 * Error listener for completing a stock take: it closes the progress indicator and shows an error
 * dialog whose retry calls completeStockTake again with the same uid.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.R;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

import java.net.HttpURLConnection;

class RemoveErrorHandler implements Response.ErrorListener {

    final StockTakeActivity activity;
    final String uid;

    RemoveErrorHandler(StockTakeActivity activity, String uid) {
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.dismissProgress();

        String errMessage = ErrorMessageHelper.getErrorMessage(error);

        RemoveRetryAction action = new RemoveRetryAction(this);

        // On a timeout or HTTP 409 the default 409 string is shown and the uid is passed to the
        // dialog; any other error shows the helper's message with null instead.
        if (error instanceof TimeoutError || (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT)) {
            String errMsg = activity.getString(R.string.volley_error_409_default);

            activity.showErrorDialog(uid, errMsg, action);
        } else {
            activity.showErrorDialog(null, errMessage, action);
        }
    }
}
