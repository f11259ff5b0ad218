/*
 * Gives fragments the application settings from the shared settings provider singleton, whatever
 * activity hosts them.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import androidx.fragment.app.Fragment;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

abstract class BaseFragment extends Fragment {

    protected Settings getSession() {
        return SettingsProvider.getInstance().getSettings();
    }

}
