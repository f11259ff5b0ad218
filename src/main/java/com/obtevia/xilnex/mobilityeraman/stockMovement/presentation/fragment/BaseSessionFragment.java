/*
 * Supplies settings from the shared SettingsProvider instance and lets the fragment attach only to
 * an AuthenticatedActivity host; any other host makes onAttach throw a SessionException that wraps
 * an IllegalStateException.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.obtevia.xilnex.core.common.SessionException;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;

public class BaseSessionFragment extends Fragment {
  protected Settings getSession() {
    return SettingsProvider.getInstance().getSettings();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The check runs after super.onAttach, so any attach to a host that is not an
    // AuthenticatedActivity fails at once.
    if (!(context instanceof AuthenticatedActivity)) {
      throw new SessionException(new IllegalStateException("Can only be use with 'BaseSessionActivity'"));
    }
  }
}
