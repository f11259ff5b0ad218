/*
 * Handles a failed request by closing the progress indicator, turning the Volley error into a
 * message, and showing a dialog whose retry reopens the category picker with the same three flags.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

class ConfigErrorHandler implements Response.ErrorListener {

    final StockTakeActivity activity;
    final boolean flagOne;
    final boolean flagTwo;
    final boolean flagThree;

    ConfigErrorHandler(StockTakeActivity activity, boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.activity = activity;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.dismissProgress();
        String errMessage = ErrorMessageHelper.getErrorMessage(error);

        // The handler itself is given to the retry action, which reads the three flags from it
        // only when the user retries.
        activity.showErrorDialog(null, errMessage, new ConfigRetryAction(this));
    }
}
