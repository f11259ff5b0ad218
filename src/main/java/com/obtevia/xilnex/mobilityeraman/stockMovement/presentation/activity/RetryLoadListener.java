/*
 * Retry button of the load-failure dialog. It calls loadSegmentById again with the id stored in
 * the error handler, and that call shows a fresh progress dialog.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

class RetryLoadListener implements DialogInterface.OnClickListener {
  final LoadErrorHandler errorHandler;

  RetryLoadListener(LoadErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    errorHandler.activity.loadSegmentById(errorHandler.id);
  }
}
