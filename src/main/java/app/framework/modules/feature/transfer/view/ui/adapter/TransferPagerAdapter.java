/*
 * Builds the transfer screen's tabs from a list of page descriptions, with one fragment and one
 * title per entry. Each fragment is created by reflection from its page's class, and the title
 * comes from its string resource.
 */
package app.framework.modules.feature.transfer.view.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.framework.modules.feature.transfer.injection.TransferComponent;

/**
 * One tab per configured page, each a new instance of the page's fragment.
 */
public class TransferPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<TransferComponent.Page> pages;

    public TransferPagerAdapter(Context context, FragmentManager fragmentManager, List<TransferComponent.Page> pages) {
        // Only the visible tab is resumed; the other tabs that are kept stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Needs a public no-argument constructor. A reflection failure becomes an unchecked
            // exception, so a page that cannot be built crashes the pager.
            return pages.get(position).getFragmentClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be inside the list; the same list backs getCount.
        return context.getString(pages.get(position).getTitleRes());
    }
}
