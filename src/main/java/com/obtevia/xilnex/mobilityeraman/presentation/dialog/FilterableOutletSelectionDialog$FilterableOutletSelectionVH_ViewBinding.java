/*
 * Copies the outlet-name TextView found by id in a list row into the row holder's vOutletName
 * field; ButterKnife.bind looks this class up by name when the holder's constructor binds itself.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class FilterableOutletSelectionDialog$FilterableOutletSelectionVH_ViewBinding implements Unbinder {
  public FilterableOutletSelectionDialog$FilterableOutletSelectionVH_ViewBinding(
      FilterableOutletSelectionDialog.FilterableOutletSelectionVH target, View source) {
    target.vOutletName = Utils.findRequiredViewAsType(source, R.id.vOutletName, "field 'vOutletName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
