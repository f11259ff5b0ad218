/*
 * Dialog button handler for a failed segment submission; it only resumes the camera scanner of the
 * activity held by the shared SubmitErrorHandler.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.content.DialogInterface;

class DismissSubmitErrorListener implements DialogInterface.OnClickListener
{
	final SubmitErrorHandler handler;

	DismissSubmitErrorListener(final SubmitErrorHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		handler.activity.resumeScanner();
	}
}
