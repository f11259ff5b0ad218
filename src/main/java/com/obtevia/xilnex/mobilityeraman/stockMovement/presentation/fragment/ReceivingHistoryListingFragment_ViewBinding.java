/*
 * Binds the six widget fields of ReceivingHistoryListingFragment from its inflated layout when
 * constructed. ButterKnife.bind builds it from that fragment's onViewCreated. Each lookup throws,
 * naming the quoted field, when the id is missing or the view has another class. The layout and
 * field set are the same as for the draft listing.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class ReceivingHistoryListingFragment_ViewBinding implements Unbinder {
  /**
   * Every field is set here in one pass; a single missing id stops the whole binding.
   */
  public ReceivingHistoryListingFragment_ViewBinding(ReceivingHistoryListingFragment target,
      View source) {
    target.vCurrentFilterInfo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vCurrentFilterInfo, "field 'vCurrentFilterInfo'", TextView.class);
    target.vBtnSelectDate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vBtnSelectDate, "field 'vBtnSelectDate'", MaterialButton.class);
    target.vRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vRecyclerView, "field 'vRecyclerView'", RecyclerView.class);
    target.vLoadingIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vLoadingIcon, "field 'vLoadingIcon'", ContentLoadingProgressBar.class);
    target.vErrorRetryView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
    target.vCreateReceiving = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vCreateReceiving, "field 'vCreateReceiving'", FloatingActionButton.class);
  }

  /**
   * Empty, so the fragment's view fields stay set after unbind.
   */
  @Override
  public void unbind() {
  }
}
