/*
 * Error listener for saving a stock take: it closes the progress indicator and shows an error
 * dialog whose retry calls saveStockTake with the same uid and mode.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.R;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

import java.net.HttpURLConnection;

class SaveErrorHandler implements Response.ErrorListener {

    final StockTakeActivity activity;
    final String uid;
    final int mode;

    SaveErrorHandler(StockTakeActivity activity, String uid, int mode) {
        this.activity = activity;
        this.uid = uid;
        this.mode = mode;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.dismissProgress();
        String errMessage = ErrorMessageHelper.getErrorMessage(error);

        SaveRetryAction action = new SaveRetryAction(this);

        // A timeout or HTTP 409 shows the default 409 string and hands the uid to the dialog;
        // other errors show the helper's message with null. The same retry action serves both
        // cases.
        if (error instanceof TimeoutError || (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT)) {
            String errMsg = activity.getString(R.string.volley_error_409_default);

            activity.showErrorDialog(uid, errMsg, action);
        } else {
            activity.showErrorDialog(null, errMessage, action);
        }
    }
}
