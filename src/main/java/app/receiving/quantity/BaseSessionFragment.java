package app.receiving.quantity;

import androidx.fragment.app.Fragment;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

/**
 * Base of the pages of a receiving session: the signed-in session's settings.
 */
public abstract class BaseSessionFragment extends Fragment {

    protected Settings getModule() {
        return SettingsProvider.getInstance().getSettings();
    }
}
