/*
 * Retry button of the general submit-failure dialog. It resubmits the same movement under the
 * failed request's uid, both held by SubmitErrorHandler.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

class WriteOffSubmitRetryListener implements DialogInterface.OnClickListener {

  final SubmitErrorHandler errorHandler;

  WriteOffSubmitRetryListener(SubmitErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    errorHandler.activity.submitSegment(errorHandler.uid, errorHandler.segment);
  }
}
