/*
 * Shows one summary line with the adjustment's status, number of lines and total adjusted
 * quantity, and the latest message text. It registers with the host activity on attach and reads
 * the manager's adjustment when its view is built. After that it changes only through
 * onAdjustmentChanged and onMessage.
 */
package app.stockadjustment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.stockadjustment.model.AdjustmentInfo;
import app.stockadjustment.model.StockAdjustment;
import app.stockadjustment.view.AdjustmentView;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.stockadjustment.presentation.view.activity.StockAdjustmentMainActivity;

import java.util.List;

import util.NumberFormatter;

/**
 * The adjustment's status, its line count and total change, and the screen's latest message.
 */
public class AdjustmentSummaryFragment extends Fragment implements AdjustmentFragment {
    private TextView summaryText;
    private TextView messageText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((AdjustmentView) context).registerFragment("AdjustmentSummaryFragment", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_obtevia_xilnex_module_stockadjustment_fragment_adjustment_summary, container, false);
        summaryText = view.findViewById(R.id.vAdjustmentSummary);
        messageText = view.findViewById(R.id.vAdjustmentMessage);
        onAdjustmentChanged(((StockAdjustmentMainActivity) requireActivity()).getManager().getAdjustment());
        return view;
    }

    /**
     * Per-line callbacks are ignored here, so the line count and total refresh only when
     * onAdjustmentChanged is called.
     */
    @Override
    public void onItemsRemoved(List<AdjustmentInfo> items) {
    }

    @Override
    public void onItemIdsChanged(List<String> itemIds) {
    }

    @Override
    public void onItemsUpdated(List<AdjustmentInfo> items) {
    }

    @Override
    public void onAdjustmentChanged(StockAdjustment adjustment) {
        // The total is taken from getTotalQtyAdjusted rather than summed from the lines here, and
        // formatted with 0 decimal places.
        if (summaryText != null && adjustment != null) {
            summaryText.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_summary, adjustment.getStatus(),
                    adjustment.getItems().size(), NumberFormatter.format(adjustment.getTotalQtyAdjusted(), 0)));
        }
    }

    @Override
    public void onMessage(String message, boolean success) {
        // The success flag is not used, so every message looks alike; a message that arrives
        // before the view exists is lost.
        if (messageText != null) {
            messageText.setText(message);
        }
    }
}
