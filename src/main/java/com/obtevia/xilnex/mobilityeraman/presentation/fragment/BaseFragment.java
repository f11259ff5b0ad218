package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import androidx.fragment.app.Fragment;

import lib.core.app.base.session.Settings;
import lib.core.app.base.session.SettingsProvider;

abstract class BaseFragment extends Fragment {

    /**
     * Reads the session from the shared SettingsProvider instance, not from the host activity.
     */
    protected Settings getSession() {
        return SettingsProvider.getInstance().getSettings();
    }

}
