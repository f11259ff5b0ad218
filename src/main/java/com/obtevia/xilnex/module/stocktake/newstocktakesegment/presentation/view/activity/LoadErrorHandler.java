/*
 * Error listener for a request tied to one product: it picks the dialog message and offers a retry
 * that calls checkAdjustmentFields again for that product.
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

class LoadErrorHandler implements Response.ErrorListener {

    final StockTakeActivity activity;
    final ProductModel product;

    LoadErrorHandler(StockTakeActivity activity, ProductModel product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errMessage;
        // A timeout and an HTTP 409 response both show the default 409 string from resources; the
        // null check guards errors that carry no network response before the status code is read.
        if (error instanceof TimeoutError || (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT)) {
            // The string is read through the application context, not through the activity.
            Context context = AppContext.getContext();

            errMessage = context.getString(R.string.volley_error_409_default);
        } else {
            errMessage = ErrorMessageHelper.getErrorMessage(error);
        }

        activity.showErrorDialog(null, errMessage, new LoadRetryAction(this));
    }
}
