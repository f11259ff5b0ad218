/*
 * Fills ReceivingActivity's three view fields by finding vToolbar, vContentTabLayout and
 * vViewPager by id in the given root view, each required and cast to its declared type. unbind
 * leaves the fields untouched, so they keep their views afterwards.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.obtevia.xilnex.mobilityeraman.R;

public class ReceivingActivity_ViewBinding implements Unbinder {
  public ReceivingActivity_ViewBinding(ReceivingActivity target, View source) {
    target.vToolbar = Utils.findRequiredViewAsType(source, R.id.vToolbar, "field 'vToolbar'", Toolbar.class);
    target.vContentTabLayout = Utils.findRequiredViewAsType(source, R.id.vContentTabLayout, "field 'vContentTabLayout'", SmartTabLayout.class);
    target.vViewPager = Utils.findRequiredViewAsType(source, R.id.vViewPager, "field 'vViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
  }
}
