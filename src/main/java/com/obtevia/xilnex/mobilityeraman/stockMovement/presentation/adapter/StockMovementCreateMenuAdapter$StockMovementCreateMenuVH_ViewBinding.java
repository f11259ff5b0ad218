/*
 * Looks up a create-menu row's icon and title views by id, casting them to ImageView and TextView,
 * and stores them in the holder for bind to fill.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class StockMovementCreateMenuAdapter$StockMovementCreateMenuVH_ViewBinding implements Unbinder {
    public StockMovementCreateMenuAdapter$StockMovementCreateMenuVH_ViewBinding(StockMovementCreateMenuAdapter.StockMovementCreateMenuVH holder, View view) {
        holder.vMenuItemIcon = Utils.findRequiredViewAsType(view, R.id.vMenuItemIcon, "field 'vMenuItemIcon'", ImageView.class);
        holder.vMenuTitle = Utils.findRequiredViewAsType(view, R.id.vMenuTitle, "field 'vMenuTitle'", TextView.class);
    }

    /**
     * Leaves the holder's view fields set; nothing is released here.
     */
    @Override
    public void unbind() {
    }
}
