/*
 * Assigns the four views of StockTakeSegmentActivity from the inflated layout when
 * ButterKnife.bind runs. Each lookup is required, so a missing id makes the bind call throw, and
 * the quoted string names the field in that error.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class StockTakeSegmentActivity_ViewBinding implements Unbinder
{
    public StockTakeSegmentActivity_ViewBinding(StockTakeSegmentActivity target, View source)
    {
       // The class passed must match the widget declared in the layout, or the cast fails at bind
       // time.
       target.vRootContainer = Utils.findRequiredViewAsType(
                source, R.id.vRootContainer, "field 'vRootContainer'", CoordinatorLayout.class);
        target.vRecyclerView = Utils.findRequiredViewAsType(
                source, R.id.vRecyclerView, "field 'vRecyclerView'", RecyclerView.class);
        target.vErrorRetryView = Utils.findRequiredViewAsType(
                source, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
        target.vCreateSegmentButton = Utils.findRequiredViewAsType(source,
                R.id.vCreateSegmentButton, "field 'vCreateSegmentButton'",
                FloatingActionButton.class);
    }

  @Override
  public void unbind() {
  }
}
