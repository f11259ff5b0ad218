/*
 * Fills the location fragment's progress bar, error view and list by id from its root view.
 * ButterKnife.bind in onViewCreated finds this class by name.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class ItemStockLocationFragment_ViewBinding implements Unbinder {
    public ItemStockLocationFragment_ViewBinding(ItemStockLocationFragment target, View source) {
        // The field mLoadingProgressBar is bound to the id vLoadingProgressBar. A missing view, or
        // one of another type, throws with the quoted field name.
        target.mLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.vLoadingProgressBar, "field 'mLoadingProgressBar'", ContentLoadingProgressBar.class);
        target.vErrorRetryView = Utils.findRequiredViewAsType(source, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
        target.vCellsRecyclerView = Utils.findRequiredViewAsType(source, R.id.vCellsRecyclerView, "field 'vCellsRecyclerView'", RecyclerView.class);
    }

    public void unbind()  {
    }
}
