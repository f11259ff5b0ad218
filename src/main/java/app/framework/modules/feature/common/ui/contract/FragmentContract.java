package app.framework.modules.feature.common.ui.contract;

import androidx.fragment.app.Fragment;

/**
 * What a screen offers the fragments it hosts.
 */
public interface FragmentContract {

    interface FragmentHost {
        /**
         * Called by each hosted fragment when it attaches, so the host can reach it.
         */
        void onFragmentAttached(String tag, Fragment fragment);
    }
}
