/*
 * Shows a list of adjust types taken from one of two string arrays, chosen by the wastage flag in
 * the fragment arguments, and hands the text of the picked entry to the listener. Create it
 * through newInstance: onCreateDialog reads the flag with requireArguments, which throws when no
 * arguments were set.
 */
package app.stockadjustment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obtevia.xilnex.mobilityeraman.R;

/**
 * The adjust types to pick from: up or down for a stock adjustment, wastage for a wastage one.
 */
public class AdjustTypeDialog extends DialogFragment {
    /**
     * The flag lives in the arguments rather than in a field because arguments come back when the
     * system recreates the fragment.
     */
    private static final String ARG_IS_WASTAGE = "arg.is.we.me";
    /**
     * A plain field, so it is null after the dialog is recreated until setListener is called
     * again; a pick made before then is dropped by the null check.
     */
    private AdjustTypeListener listener;

    public static AdjustTypeDialog newInstance(boolean isWastage) {
        AdjustTypeDialog dialog = new AdjustTypeDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_WASTAGE, isWastage);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] types = getResources().getStringArray(requireArguments().getBoolean(ARG_IS_WASTAGE)
                ? R.array.com_obtevia_xilnex_module_stockadjustment_wastage_adjust_types
                : R.array.com_obtevia_xilnex_module_stockadjustment_stock_adjust_types);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.com_obtevia_xilnex_module_stockadjustment_adjustType)
                .setItems(types, (dialog, which) -> {
                    if (listener != null) {
                        // which is the index of the tapped row in types, so the listener receives
                        // the displayed text, not a position.
                        listener.onAdjustTypeSelected(types[which]);
                    }
                })
                .setNegativeButton(R.string.general_cancel, null)
                .create();
    }

    public void setListener(AdjustTypeListener listener) {
        this.listener = listener;
    }

    public interface AdjustTypeListener {
        void onAdjustTypeSelected(String selectedAdjustType);
    }
}
