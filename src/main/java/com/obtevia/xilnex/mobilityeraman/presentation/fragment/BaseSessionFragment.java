/*
 * Dialog fragment base that attaches only to an AuthenticatedActivity host and reads its session
 * settings from that host. onAttach rejects any other context with an AppException, so getSession
 * works only after attachment.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.content.Context;

import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;

import lib.core.app.base.error.AppException;
import app.core.settings.Settings;

public class BaseSessionFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Throws AppException when called before attachment, when there is no context yet, and
     * IllegalStateException when the context is not an AuthenticatedActivity.
     */
    protected Settings getSession() throws AppException {

        if (getContext() == null) {
            throw new AppException(new IllegalStateException("This method cannot be called before #onAttach(context) method"));
        }

        if (!(getContext() instanceof AuthenticatedActivity)) {
            throw new IllegalStateException();
        }

        return ((AuthenticatedActivity) getActivity()).getSession();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof AuthenticatedActivity)) {
            throw new AppException(new IllegalStateException("Can only be use with 'BaseSessionActivity'"));
        }
    }

}
