/*
 * Binds the six views of fragment_write_off_listing to WriteOffDraftListingFragment's annotated
 * fields. ButterKnife.bind in onViewCreated finds this class by the fragment's name plus
 * _ViewBinding and passes it the inflated view. findRequiredViewAsType throws an exception naming
 * the field when an id is missing or has another view type, so the layout and these ids must
 * change together. unbind is empty, so the fields are never reset.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import static butterknife.internal.Utils.findRequiredViewAsType;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class WriteOffDraftListingFragment_ViewBinding implements Unbinder {
  public WriteOffDraftListingFragment_ViewBinding(WriteOffDraftListingFragment target, View source) {
    target.vCurrentFilterInfo = findRequiredViewAsType(source, R.id.vCurrentFilterInfo, "field 'vCurrentFilterInfo'", TextView.class);
    target.vBtnSelectDate = findRequiredViewAsType(source, R.id.vBtnSelectDate, "field 'vBtnSelectDate'", MaterialButton.class);
    target.vRecyclerView = findRequiredViewAsType(source, R.id.vRecyclerView, "field 'vRecyclerView'", RecyclerView.class);
    target.vLoadingIcon = findRequiredViewAsType(source, R.id.vLoadingIcon, "field 'vLoadingIcon'", ContentLoadingProgressBar.class);
    target.vErrorRetryView = findRequiredViewAsType(source, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
    target.vCreateSegment = findRequiredViewAsType(source, R.id.vCreateSegment, "field 'vCreateSegment'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
  }
}
