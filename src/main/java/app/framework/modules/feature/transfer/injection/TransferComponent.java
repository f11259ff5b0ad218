/*
 * One shared instance hands out a fixed list of tab pages. Each page pairs a string resource for
 * the tab's title with the fragment class that fills the tab.
 */
package app.framework.modules.feature.transfer.injection;

import androidx.fragment.app.Fragment;

import com.obtevia.xilnex.mobilityeraman.R;

import java.util.Arrays;
import java.util.List;

import app.framework.modules.feature.transfer.view.ui.fragment.TransferHeaderFragment;
import app.framework.modules.feature.transfer.view.ui.fragment.TransferItemsFragment;

/**
 * The transfer screens' tabs, in order: the note's header, then its items.
 */
public class TransferComponent {
    private static final TransferComponent INSTANCE = new TransferComponent();

    /**
     * Arrays.asList gives a fixed-size list, and getPageConfig returns it as is. A caller can
     * overwrite an entry with set, which changes it for every caller, but adding or removing a tab
     * throws UnsupportedOperationException.
     */
    private final List<Page> pages = Arrays.asList(
            new Page(R.string.transfer_tab_header, TransferHeaderFragment.class),
            new Page(R.string.transfer_tab_items, TransferItemsFragment.class));

    public static TransferComponent getInstance() {
        return INSTANCE;
    }

    public List<Page> getPageConfig() {
        return pages;
    }

    /**
     * One tab: its title and the fragment that fills it.
     */
    public static class Page {
        private final int titleRes;
        private final Class<? extends Fragment> fragmentClass;

        /**
         * Package-private, so only code in this package, such as the list above, builds pages.
         */
        Page(int titleRes, Class<? extends Fragment> fragmentClass) {
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }
    }
}
