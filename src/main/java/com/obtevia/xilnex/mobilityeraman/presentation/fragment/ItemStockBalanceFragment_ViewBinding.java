/*
 * Fills the balance fragment's three view fields by looking each one up by id in the given root
 * view and checking its type. ButterKnife.bind in the fragment finds this class by its name.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class ItemStockBalanceFragment_ViewBinding implements Unbinder {
    public ItemStockBalanceFragment_ViewBinding(ItemStockBalanceFragment target, View source) {
        // If a view is missing or has another type, the lookup throws, and the quoted field name
        // goes into the error message.
        target.vLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.vLoadingProgressBar, "field 'vLoadingProgressBar'", ContentLoadingProgressBar.class);
        target.vErrorRetryView = Utils.findRequiredViewAsType(source, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
        target.vContentRootContainer = Utils.findRequiredViewAsType(source, R.id.vContentRootContainer, "field 'vContentRootContainer'", RecyclerView.class);
    }

    public void unbind()  {
    }
}
