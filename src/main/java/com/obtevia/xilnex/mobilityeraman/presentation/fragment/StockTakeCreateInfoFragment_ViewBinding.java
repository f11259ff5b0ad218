/*
 * Fills the stock take form's six views by id from its root view: text views for date, outlet and
 * user, the remark input, and two buttons. ButterKnife.bind in onViewCreated finds this class by
 * name.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.obtevia.xilnex.mobilityeraman.R;

public class StockTakeCreateInfoFragment_ViewBinding implements Unbinder {
    public StockTakeCreateInfoFragment_ViewBinding(StockTakeCreateInfoFragment target, View source) {
        // Each lookup throws, naming the quoted field, when the layout lacks that id or holds
        // another view type there.
        target.vStockTakeDate = Utils.findRequiredViewAsType(source, R.id.vStockTakeDate, "field 'vStockTakeDate'", TextView.class);
        target.vSegmentSessionRemark = Utils.findRequiredViewAsType(source, R.id.vSegmentSessionRemark, "field 'vSegmentSessionRemark'", EditText.class);
        target.vStockTakeOutlet = Utils.findRequiredViewAsType(source, R.id.vStockTakeOutlet, "field 'vStockTakeOutlet'", TextView.class);
        target.vUsername = Utils.findRequiredViewAsType(source, R.id.vUsername, "field 'vUsername'", TextView.class);
        target.vBtnNext = Utils.findRequiredViewAsType(source, R.id.vBtnNext, "field 'vBtnNext'", MaterialButton.class);
        // The date button bound here is handed to the date field together with vStockTakeDate.
        target.vStockTakeDateButton = Utils.findRequiredViewAsType(source, R.id.vStockTakeDateButton, "field 'vStockTakeDateButton'", MaterialButton.class);
    }

    public void unbind()  {
    }
}
