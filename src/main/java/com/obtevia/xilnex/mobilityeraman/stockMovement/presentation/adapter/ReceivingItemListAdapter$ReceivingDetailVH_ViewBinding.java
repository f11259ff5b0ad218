/*
 * Looks up the item info, date and quantity views of a receiving detail row by id, casts each to
 * its declared type and stores it in the holder; ButterKnife.bind in the holder's constructor runs
 * this.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ItemInfoView;

public class ReceivingItemListAdapter$ReceivingDetailVH_ViewBinding implements Unbinder {
    public ReceivingItemListAdapter$ReceivingDetailVH_ViewBinding(ReceivingItemListAdapter.ReceivingDetailVH holder, View view) {
        holder.vItemInfoView = Utils.findRequiredViewAsType(view, R.id.vItemInfoView, "field 'vItemInfoView'", ItemInfoView.class);
        holder.vDateInfo = Utils.findRequiredViewAsType(view, R.id.vDateInfo, "field 'vDateInfo'", TextView.class);
        holder.vQuantity = Utils.findRequiredViewAsType(view, R.id.vQuantity, "field 'vQuantity'", TextView.class);
    }

    /**
     * Does nothing, so the holder keeps its view references.
     */
    @Override
    public void unbind() {
    }
}
