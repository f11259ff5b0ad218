/*
 * Binds StockMovementCreateActivity's two view fields by ID from the given root view. Each lookup
 * is required, so ButterKnife throws if the layout lacks the view or it has a different type.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class StockMovementCreateActivity_ViewBinding implements Unbinder {
    public StockMovementCreateActivity_ViewBinding(StockMovementCreateActivity target, View source) {
        target.vRecyclerView = Utils.findRequiredViewAsType(source, R.id.vRecyclerView, "field 'vRecyclerView'", RecyclerView.class);
        target.vErrorRetryView = Utils.findRequiredViewAsType(source, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
    }

    @Override
    public void unbind() {
    }
}
