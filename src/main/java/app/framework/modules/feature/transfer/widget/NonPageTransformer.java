package app.framework.modules.feature.transfer.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Leaves each page where the pager puts it: no animation between tabs.
 */
public class NonPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(0);
        page.setAlpha(1);
    }
}
