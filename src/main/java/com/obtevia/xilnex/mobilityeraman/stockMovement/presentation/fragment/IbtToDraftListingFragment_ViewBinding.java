/*
 * Looks up the draft listing fragment's views in an inflated root view by resource id and assigns
 * each to the matching field, cast to its widget type. The constructor must run after inflation
 * and before onViewCreated uses these fields.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class IbtToDraftListingFragment_ViewBinding implements Unbinder {
  /**
   * Any id absent from source, or any view of another type, throws with the quoted field text in
   * the message. The layout must therefore keep all six ids with these widget classes.
   */
  public IbtToDraftListingFragment_ViewBinding(IbtToDraftListingFragment target, View source) {
    target.vCurrentFilterInfo = Utils.findRequiredViewAsType(source, R.id.vCurrentFilterInfo, "field 'vCurrentFilterInfo'", TextView.class);
    target.vBtnSelectDate = Utils.findRequiredViewAsType(source, R.id.vBtnSelectDate, "field 'vBtnSelectDate'", MaterialButton.class);
    target.vRecyclerView = Utils.findRequiredViewAsType(source, R.id.vRecyclerView, "field 'vRecyclerView'", RecyclerView.class);
    target.vLoadingIcon = Utils.findRequiredViewAsType(source, R.id.vLoadingIcon, "field 'vLoadingIcon'", ContentLoadingProgressBar.class);
    target.vErrorRetryView = Utils.findRequiredViewAsType(source, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
    target.vCreateSegment = Utils.findRequiredViewAsType(source, R.id.vCreateSegment, "field 'vCreateSegment'", FloatingActionButton.class);
  }

  /**
   * Performs no work, so the bound fields stay set after unbinding.
   */
  @Override
  public void unbind() {
  }
}
