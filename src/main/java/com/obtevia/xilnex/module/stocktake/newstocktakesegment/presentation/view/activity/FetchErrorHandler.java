/*
 * Error listener for loading a stock take by id: it closes the progress indicator, shows the
 * message derived from the Volley error, and offers a retry that reloads the same id.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

class FetchErrorHandler implements Response.ErrorListener {

    final StockTakeActivity activity;
    /**
     * Kept so that a retry reloads the same record.
     */
    final long stockTakeId;

    FetchErrorHandler(StockTakeActivity activity, long stockTakeId) {
        this.activity = activity;
        this.stockTakeId = stockTakeId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.dismissProgress();
        String errMessage = ErrorMessageHelper.getErrorMessage(error);

        activity.showErrorDialog(null, errMessage, new FetchRetryAction(this));
    }
}
