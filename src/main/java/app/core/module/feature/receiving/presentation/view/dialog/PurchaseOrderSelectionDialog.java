/*
 * Dialog for picking one purchase order from a list. newInstance stores the list as JSON in the
 * fragment arguments, onCreateDialog rebuilds it to label the rows, and a tap passes the matching
 * document to the listener.
 */
package app.core.module.feature.receiving.presentation.view.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.core.module.feature.receiving.presentation.model.PurchaseOrderDocument;
import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the purchase orders a vendor PO number search found; picking one hands it to the
 * listener.
 */
public class PurchaseOrderSelectionDialog extends DialogFragment {

    private static final String ARG_DOCUMENTS = "ars.dc";
    private Listener listener;

    public static PurchaseOrderSelectionDialog newInstance(ArrayList<PurchaseOrderDocument> documents) {
        PurchaseOrderSelectionDialog dialog = new PurchaseOrderSelectionDialog();
        Bundle args = new Bundle();
        // JSON in the arguments survives the fragment being recreated, which a plain field would
        // not.
        args.putString(ARG_DOCUMENTS, new Gson().toJson(documents));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listener lives only in a field, so it must be set again after the fragment is recreated;
     * otherwise a pick is ignored.
     */
    public void setOnSelectListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<PurchaseOrderDocument> documents = new Gson().fromJson(requireArguments().getString(ARG_DOCUMENTS),
                new TypeToken<List<PurchaseOrderDocument>>() {
                }.getType());
        String[] names = new String[documents.size()];
        for (int i = 0; i < names.length; i++) {
            // Each row reads "# reference  supplier", with two spaces between the parts.
            names[i] = String.format("# %s  %s", documents.get(i).getReference(), documents.get(i).getSupplierName());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.com_obtevia_xilnex_module_receiving_purchaseOrder)
                .setItems(names, (dialog, which) -> {
                    if (listener != null) {
                        // which is the tapped row's index, and it matches documents because names
                        // was built in the same order.
                        listener.onSelected(documents.get(which));
                    }
                })
                .setNegativeButton(R.string.general_cancel, null)
                .create();
    }

    public interface Listener {
        void onSelected(PurchaseOrderDocument document);
    }
}
