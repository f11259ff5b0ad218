/*
 * Finds the row's checkbox and profile-name views by id in the row root and assigns them to a
 * ProfileVH's fields, failing with the quoted field description if an id is missing or its view
 * has another class.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class StockTakeProfileListAdapter$ProfileVH_ViewBinding implements Unbinder {
  public StockTakeProfileListAdapter$ProfileVH_ViewBinding(StockTakeProfileListAdapter.ProfileVH target,
      View source) {
    target.vCheckBox = Utils.findRequiredViewAsType(source, R.id.vCheckBox, "field 'vCheckBox'", CheckBox.class);
    target.vProfileName = Utils.findRequiredViewAsType(source, R.id.vProfileName, "field 'vProfileName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
