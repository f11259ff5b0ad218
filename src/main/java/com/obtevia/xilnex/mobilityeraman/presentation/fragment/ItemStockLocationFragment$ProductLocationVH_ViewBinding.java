/*
 * Fills a location row holder's two text views, for the outlet name and the cell list, by id from
 * the row's view. ButterKnife.bind in ProductLocationVH's constructor finds this class by name.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class ItemStockLocationFragment$ProductLocationVH_ViewBinding implements Unbinder {
    public ItemStockLocationFragment$ProductLocationVH_ViewBinding(ItemStockLocationFragment.ProductLocationVH target, View source) {
        // Either lookup throws if the row layout lacks that id.
        target.vOutletName = Utils.findRequiredViewAsType(source, R.id.vOutletName, "field 'vOutletName'", TextView.class);
        target.vCellLocation = Utils.findRequiredViewAsType(source, R.id.vCellLocation, "field 'vCellLocation'", TextView.class);
    }

    public void unbind()  {
    }
}
