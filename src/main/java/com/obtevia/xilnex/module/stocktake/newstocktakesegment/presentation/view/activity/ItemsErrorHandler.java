/*
 * Error listener that closes the progress indicator, shows the Volley error message, and offers a
 * retry that calls showTypePicker again with the same flags and types list.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

import java.util.ArrayList;

class ItemsErrorHandler implements Response.ErrorListener {

    final StockTakeActivity activity;
    final boolean flagOne;
    final boolean flagTwo;
    final boolean flagThree;
    /**
     * The list is stored by reference in the constructor and handed back as is on retry, so
     * changes made to it elsewhere before the retry reach the picker.
     */
    final ArrayList types;

    ItemsErrorHandler(StockTakeActivity activity, boolean flagOne, boolean flagTwo, boolean flagThree, ArrayList types) {
        this.activity = activity;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.types = types;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.dismissProgress();
        String errMessage = ErrorMessageHelper.getErrorMessage(error);

        activity.showErrorDialog(null, errMessage, new ItemsRetryAction(this));
    }
}
