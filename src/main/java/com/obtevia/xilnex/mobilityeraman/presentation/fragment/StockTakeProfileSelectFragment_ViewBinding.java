/*
 * Binds views for StockTakeProfileSelectFragment. The constructor looks up three views in the
 * inflated layout and assigns them straight to the fragment's package-private fields.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class StockTakeProfileSelectFragment_ViewBinding implements Unbinder {

    public StockTakeProfileSelectFragment_ViewBinding(
            StockTakeProfileSelectFragment target, View source) {
        // findRequiredViewAsType fails when an id is missing from the layout or has a different
        // view type. The quoted field name goes into that error message.
        target.vRecyclerView = Utils.findRequiredViewAsType(source, R.id.vRecyclerView, "field 'vRecyclerView'", RecyclerView.class);
        target.vBtnCreate = Utils.findRequiredViewAsType(source, R.id.vBtnCreate, "field 'vBtnCreate'", MaterialButton.class);
        target.vErrorRetryView = Utils.findRequiredViewAsType(source, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
    }

    @Override
    public void unbind() {
    }

}
