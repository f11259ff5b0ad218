/*
 * Gives subclasses a getConfig shortcut that returns the settings held by SettingsProvider's
 * shared instance.
 */
package app.stocktake.fragment;

import androidx.fragment.app.Fragment;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

public class BaseFragment extends Fragment {
    protected Settings getConfig(){
        return SettingsProvider.getInstance().getSettings();
    }
}
