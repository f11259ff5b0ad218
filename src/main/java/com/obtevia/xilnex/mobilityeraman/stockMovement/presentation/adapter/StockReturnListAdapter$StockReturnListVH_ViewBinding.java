/*
 * Looks up a stock return list row's document id, outlet, date and time views by id and stores
 * them, cast to TextView, in the holder whose constructor triggers this through ButterKnife.bind.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class StockReturnListAdapter$StockReturnListVH_ViewBinding implements Unbinder {
    public StockReturnListAdapter$StockReturnListVH_ViewBinding(StockReturnListAdapter.StockReturnListVH holder, View view) {
        holder.vDocumentId = Utils.findRequiredViewAsType(view, R.id.vDocumentId, "field 'vDocumentId'", TextView.class);
        holder.vOutlet = Utils.findRequiredViewAsType(view, R.id.vOutlet, "field 'vOutlet'", TextView.class);
        holder.vDate = Utils.findRequiredViewAsType(view, R.id.vDate, "field 'vDate'", TextView.class);
        holder.vTime = Utils.findRequiredViewAsType(view, R.id.vTime, "field 'vTime'", TextView.class);
    }

    /**
     * Does nothing, so the four fields keep pointing at the row's views.
     */
    @Override
    public void unbind() {
    }
}
