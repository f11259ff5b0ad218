/*
 * Collects the details for a new stock take: a date that defaults to now and a remark, with the
 * session's outlet and user shown alongside. The next button passes the chosen date and the
 * trimmed remark to StockTakeProfileSelectFragment, which replaces this screen in the activity's
 * vRootContainer.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.button.MaterialButton;
import com.obtevia.xilnex.mobilityeraman.R;

import java.util.Date;

import util.DateUtils;

public class StockTakeCreateInfoFragment extends BaseFragment implements View.OnClickListener {

    private DateUtils.DateField datePicker;

    @BindView(R.id.vStockTakeDate)
    TextView vStockTakeDate;
    @BindView(R.id.vSegmentSessionRemark)
    EditText vSegmentSessionRemark;
    @BindView(R.id.vStockTakeOutlet)
    TextView vStockTakeOutlet;
    @BindView(R.id.vUsername)
    TextView vUsername;
    @BindView(R.id.vBtnNext)
    MaterialButton vBtnNext;
    @BindView(R.id.vStockTakeDateButton)
    MaterialButton vStockTakeDateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_stock_take_segment_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // The date field uses this pattern: day, month, four-digit year, then 24-hour time to the
        // second.
        datePicker = new DateUtils.DateField(vStockTakeDate, vStockTakeDateButton) {
            @Override
            public String getPattern() {
                return "dd-MM-yyyy HH:mm:ss";
            }
        };

        datePicker.setDate(new Date());

        vStockTakeOutlet.setText(getSession().getOutlet().getName());
        vUsername.setText(getSession().getUser().getUsername());
        vBtnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the next button is handled; it is the only view given this listener here.
        if (v.getId() != R.id.vBtnNext) {
            return;
        }

        // Spaces at both ends of the remark are trimmed, and an empty remark is passed on as an
        // empty string.
        StockTakeProfileSelectFragment dialog = StockTakeProfileSelectFragment.newInstance(datePicker.getDate(), vSegmentSessionRemark.getText().toString().trim());
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.vRootContainer, dialog, "sk.te.create");
        // The back stack entry lets back return to this screen. When it does, onViewCreated runs
        // again and sets the date to the current time again.
        transaction.addToBackStack("sk.te.create");
        transaction.commit();
    }
}
