/*
 * Dialog button handler that retries a failed segment submission by passing the failed attempt's
 * request id and segment from the shared SubmitErrorHandler back to submitSegment.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.content.DialogInterface;

class RetrySubmitListener implements DialogInterface.OnClickListener
{
	final SubmitErrorHandler handler;

	RetrySubmitListener(final SubmitErrorHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SubmitErrorHandler h = handler;
		h.activity.submitSegment(h.uid, h.segment);
	}
}
