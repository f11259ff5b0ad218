/*
 * Looks up the toolbar, tab strip and pager by view id in the source view and assigns them to the
 * target activity's fields; findRequiredViewAsType fails when a view is missing or of another
 * type, and unbind leaves the fields untouched.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.obtevia.xilnex.mobilityeraman.R;

public class IbtFromActivity_ViewBinding implements Unbinder {
  public IbtFromActivity_ViewBinding(IbtFromActivity target, View source) {
    target.vToolbar = Utils.findRequiredViewAsType(source, R.id.vToolbar, "field 'vToolbar'", Toolbar.class);
    target.vContentTabLayout = Utils.findRequiredViewAsType(source, R.id.vContentTabLayout, "field 'vContentTabLayout'", SmartTabLayout.class);
    target.vViewPager = Utils.findRequiredViewAsType(source, R.id.vViewPager, "field 'vViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
  }
}
