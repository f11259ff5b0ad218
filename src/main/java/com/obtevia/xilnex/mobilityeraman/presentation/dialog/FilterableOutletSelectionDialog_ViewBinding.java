/*
 * Fills the dialog's vFilter and vRecyclerView fields from the inflated dialog layout when
 * onCreateDialog calls ButterKnife.bind; findRequiredViewAsType throws if either id is missing or
 * the view has another type, so layout and fields must stay in step.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.dialog;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class FilterableOutletSelectionDialog_ViewBinding implements Unbinder {
  public FilterableOutletSelectionDialog_ViewBinding(FilterableOutletSelectionDialog target,
      View source) {
    target.vFilter = Utils.findRequiredViewAsType(source, R.id.vFilter, "field 'vFilter'", SearchView.class);
    target.vRecyclerView = Utils.findRequiredViewAsType(source, R.id.vRecyclerView, "field 'vRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
