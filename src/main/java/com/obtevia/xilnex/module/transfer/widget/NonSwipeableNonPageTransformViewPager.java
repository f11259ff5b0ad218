package com.obtevia.xilnex.module.transfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that a swipe does not turn: pages change only through its tabs.
 */
public class NonSwipeableNonPageTransformViewPager extends ViewPager {

    public NonSwipeableNonPageTransformViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
