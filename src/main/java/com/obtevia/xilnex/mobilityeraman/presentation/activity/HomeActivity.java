/*
 * Shows the home menu as swipeable pages, one per category in MenuRegistry's order, with a tab
 * strip labelled by the categories' titles. The adapter builds each page from the category id
 * alone.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.menu.MenuRegistry;
import com.obtevia.xilnex.mobilityeraman.presentation.fragment.HomeMenuCategoryFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

/**
 * The home menu: one tab per MenuRegistry category, each showing its items.
 */
public class HomeActivity extends AuthenticatedActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the method returns before any layout, pager or tabs are set up.
        if (getSession() == null) {
            return;
        }
        setContentView(R.layout.activity_home);

        final List<MenuRegistry.MenuCategory> categories = MenuRegistry.getInstance().getCategories();
        ViewPager pager = findViewById(R.id.vPager);
        // With this behaviour only the page on screen reaches the resumed state; the neighbouring
        // pages stop at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // The page gets only the category id, looked up by position; for example position
                // 2 gives CATEGORY_TRANSFER, whose value is 3.
                return HomeMenuCategoryFragment.newInstance(categories.get(position).getId());
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(categories.get(position).getTitleRes());
            }
        });
        // The tab strip reads its titles from the pager's adapter, so it is bound only after the
        // adapter is set.
        SmartTabLayout tabs = findViewById(R.id.vTabs);
        tabs.setViewPager(pager);
    }
}
