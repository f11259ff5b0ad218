/*
 * Binds the single root container of StockTakeSegmentCreateActivity as a plain View; a missing id
 * makes ButterKnife.bind throw.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class StockTakeSegmentCreateActivity_ViewBinding implements Unbinder
{

    public StockTakeSegmentCreateActivity_ViewBinding(
            StockTakeSegmentCreateActivity target, View view)
    {
        target.vRootContainer = Utils.findRequiredView(view, R.id.vRootContainer,
                "field 'vRootContainer'");
    }

  @Override
  public void unbind() {
  }
}
