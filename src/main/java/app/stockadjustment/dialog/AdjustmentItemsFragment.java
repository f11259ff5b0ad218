/*
 * Lists each line of the current adjustment with its item name, code and signed on-hand change,
 * and shows a note naming the first line of the latest change or removal. It registers with the
 * host on attach, so the host must implement AdjustmentView and be a StockAdjustmentMainActivity.
 * It reads the adjustment from that activity's manager when its view is built and whenever item
 * ids change.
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
import app.stockadjustment.model.StockAdjustmentItem;
import app.stockadjustment.view.AdjustmentView;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.stockadjustment.presentation.view.activity.StockAdjustmentMainActivity;

import java.util.List;

import util.NumberFormatter;

/**
 * The adjustment's lines, one a row: the item and how much its on-hand quantity changes, with the
 * last line changed or removed below.
 */
public class AdjustmentItemsFragment extends Fragment implements AdjustmentFragment {
    private TextView linesText;
    private TextView changeText;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException when the host activity does not implement
        // AdjustmentView.
        super.onAttach(context);
        ((AdjustmentView) context).registerFragment("AdjustmentItemsFragment", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_obtevia_xilnex_module_stockadjustment_fragment_adjustment_items, container, false);
        linesText = view.findViewById(R.id.vAdjustmentLines);
        changeText = view.findViewById(R.id.vAdjustmentLastChange);
        // The first draw happens here because the text views are null before this point, so any
        // earlier onAdjustmentChanged call did nothing.
        onAdjustmentChanged(((StockAdjustmentMainActivity) requireActivity()).getManager().getAdjustment());
        return view;
    }

    @Override
    public void onItemsRemoved(List<AdjustmentInfo> items) {
        showChange(items, R.string.com_obtevia_xilnex_module_stockadjustment_lineRemoved);
    }

    @Override
    public void onItemIdsChanged(List<String> itemIds) {
        onAdjustmentChanged(((StockAdjustmentMainActivity) requireActivity()).getManager().getAdjustment());
    }

    @Override
    public void onItemsUpdated(List<AdjustmentInfo> items) {
        showChange(items, R.string.com_obtevia_xilnex_module_stockadjustment_lineChanged);
    }

    @Override
    public void onAdjustmentChanged(StockAdjustment adjustment) {
        // Calls that come before the view exists, or with no adjustment, are ignored; otherwise
        // the whole list is rebuilt, not patched.
        if (linesText == null || adjustment == null) {
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (StockAdjustmentItem item : adjustment.getItems()) {
            // A line with no on-hand quantity counts as 0. Only a positive change gets a leading
            // "+", so a zero or missing change shows no sign.
            double change = item.getOnHandQuantity() != null ? item.getOnHandQuantity() : 0;
            lines.append(item.getItemName()).append(" (").append(item.getItemCode()).append("): ")
                    .append(change > 0 ? "+" : "").append(NumberFormatter.format(change, 0)).append('\n');
        }
        // trim removes the newline left after the last line.
        linesText.setText(lines.toString().trim());
    }

    @Override
    public void onMessage(String message, boolean success) {
    }

    private void showChange(List<AdjustmentInfo> items, int textRes) {
        // Only the first item is named; an empty list keeps the previous note.
        if (changeText != null && !items.isEmpty()) {
            changeText.setText(getString(textRes, items.get(0).getText()));
        }
    }
}
