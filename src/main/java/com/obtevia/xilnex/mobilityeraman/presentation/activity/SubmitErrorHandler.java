/*
 * Handles a failed segment submission from StockTakeSegmentScanActivity by dismissing the progress
 * dialog and then showing a dialog that cannot be cancelled. An auth failure or HTTP 409 offers a
 * retry through RetrySubmitListener, which resubmits with the same request id and segment. Any
 * other error shows its message, and the dismiss button, through DismissSubmitErrorListener,
 * resumes the scanner.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.app.ProgressDialog;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.module.common.ui.ErrorMessages;
import app.storage.model.StockTakeSegment;

import com.obtevia.xilnex.mobilityeraman.R;

class SubmitErrorHandler implements Response.ErrorListener
{
	final StockTakeSegmentScanActivity activity;
	final ProgressDialog progress;
	/**
	 * Request id of the failed attempt, reused unchanged by a retry.
	 */
	final String uid;
	final StockTakeSegment segment;

	SubmitErrorHandler(final StockTakeSegmentScanActivity activity, final ProgressDialog progress, final String uid, final StockTakeSegment segment)
	{
		this.activity = activity;
		this.progress = progress;
		this.uid = uid;
		this.segment = segment;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		progress.dismiss();

		if(error instanceof AuthFailureError || (error.networkResponse != null && error.networkResponse.statusCode == 409))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.volley_error_409_default);
			builder.setPositiveButton(R.string.general_retry, new RetrySubmitListener(SubmitErrorHandler.this));

			builder.setCancelable(false);
			builder.show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(ErrorMessages.getMessage(activity, error));
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.general_dismiss, new DismissSubmitErrorListener(this));
			builder.show();
		}
	}
}
