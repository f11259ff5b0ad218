/*
 * Builds an adjustment form in code from its arguments: two spinners and a reason field, each
 * shown only when its flag is set, and reports the chosen values to a Listener. newInstance puts
 * the flags and lists into the arguments, and onCreateDialog reads them back and creates the views
 * through choice. OK reads the current selections, and Cancel calls onRefresh instead. setListener
 * has to be called before either button is pressed, since both call the listener directly.
 */
package app.module.inventory.stocktake.segment.session.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;

/**
 * Asks the fields an adjustment requires: its category and type from the server's lists, and a
 * reason.
 */
public class AdjustmentSettingsDialog extends DialogFragment {
    /**
     * Flags for which inputs are shown, copied from the arguments in onCreateDialog.
     */
    private boolean category;
    private boolean type;
    private boolean reason;
    private ArrayList<String> categories;
    private ArrayList<String> types;
    private Listener listener;

    public interface Listener {
        void onRefresh();

        void onConfirm(String type, String reason, String category);
    }

    public static AdjustmentSettingsDialog newInstance(boolean category, boolean type, boolean reason, ArrayList<String> categories, ArrayList<String> types) {
        AdjustmentSettingsDialog dialog = new AdjustmentSettingsDialog();
        Bundle args = new Bundle();
        args.putBoolean("category", category);
        args.putBoolean("type", type);
        args.putBoolean("reason", reason);
        args.putStringArrayList("categories", categories);
        args.putStringArrayList("types", types);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, every flag stays false and both lists stay null, so all three inputs
        // are hidden.
        Bundle args = getArguments();
        if (args != null) {
            category = args.getBoolean("category");
            type = args.getBoolean("type");
            reason = args.getBoolean("reason");
            categories = args.getStringArrayList("categories");
            types = args.getStringArrayList("types");
        }
        LinearLayout view = new LinearLayout(requireContext());
        view.setOrientation(LinearLayout.VERTICAL);
        // A list is passed only when its flag is on. Null both hides the spinner and gives it an
        // empty adapter.
        Spinner categoryChoice = choice(view, R.id.vAdjustmentCategory, category ? categories : null);
        Spinner typeChoice = choice(view, R.id.vAdjustmentType, type ? types : null);
        EditText reasonInput = new EditText(requireContext());
        reasonInput.setId(R.id.vAdjustmentReason);
        reasonInput.setHint(R.string.stockTake_adjustmentReason);
        // The reason field is always added and is only hidden when it is not asked for.
        reasonInput.setVisibility(reason ? View.VISIBLE : View.GONE);
        view.addView(reasonInput);
        // OK passes its arguments in the listener's order (type, reason, category), not the order
        // the inputs are built in. An empty spinner has no selected item and gives null. The
        // reason is null when not asked for, otherwise the typed text, which may be empty.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.com_obtevia_xilnex_module_stockTake_completeStockTakeAndAdjustment)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onConfirm(
                        typeChoice.getSelectedItem() == null ? null : typeChoice.getSelectedItem().toString(),
                        reason ? reasonInput.getText().toString() : null,
                        categoryChoice.getSelectedItem() == null ? null : categoryChoice.getSelectedItem().toString()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onRefresh())
                .create();
    }

    private Spinner choice(LinearLayout view, int id, ArrayList<String> values) {
        Spinner spinner = new Spinner(requireContext());
        spinner.setId(id);
        // simple_spinner_dropdown_item serves as the row layout for both the closed spinner and
        // its dropdown.
        spinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item,
                values == null ? new ArrayList<String>() : values));
        spinner.setVisibility(values == null ? View.GONE : View.VISIBLE);
        // Views are added in call order, so the form reads category, type, reason from top to
        // bottom.
        view.addView(spinner);
        return spinner;
    }
}
