/*
 * Binds the toolbar, tab strip and pager of IbtToListingActivity to their fields by view id. Each
 * lookup fails if the view is missing or has the wrong type, and unbind does not clear the fields.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.obtevia.xilnex.mobilityeraman.R;

public class IbtToListingActivity_ViewBinding implements Unbinder {
  public IbtToListingActivity_ViewBinding(IbtToListingActivity target, View source) {
    // The quoted field name is the label used in the error raised when a lookup fails.
    target.vToolbar = Utils.findRequiredViewAsType(source, R.id.vToolbar, "field 'vToolbar'", Toolbar.class);
    target.vContentTabLayout = Utils.findRequiredViewAsType(source, R.id.vContentTabLayout, "field 'vContentTabLayout'", SmartTabLayout.class);
    target.vViewPager = Utils.findRequiredViewAsType(source, R.id.vViewPager, "field 'vViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    // Bound views are left to the activity's lifecycle
  }
}
