/*
 * Handles a failed fetch of a movement by id. It hides the progress dialog and then offers Retry,
 * which refetches the same id, or Close, which ends the screen.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import core.common.net.ErrorMessageHelper;
import common.lib.util.DialogHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtevia.xilnex.mobilityeraman.R;

class LoadErrorHandler implements Response.ErrorListener {

  /**
   * Kept so that RetryLoadListener can repeat the fetch with the same id.
   */
  final long id;
  final WriteOffActivity activity;

  LoadErrorHandler(WriteOffActivity activity, long id) {
    this.activity = activity;
    this.id = id;
  }

  @Override public void onErrorResponse(VolleyError error) {
    activity.hideProgress();
    DialogHelper.confirm(activity, null,
        ErrorMessageHelper.getErrorMessage(error), false,
        activity.getString(R.string.general_retry), new RetryLoadListener(this),
        activity.getString(R.string.general_close), new CloseLoadListener(this)).show();
  }
}
