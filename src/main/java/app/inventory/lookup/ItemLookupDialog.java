/*
 * Shows the variants of one matrix item as a multi-choice list and returns the ticked ones as
 * receiving lines. onCreateDialog looks the item up by id through a DataManager built on the
 * current settings, makes one label and one line of quantity 1 per variant, and releases the
 * manager before the dialog appears. The picked array, the labels and the prebuilt lines share one
 * index, so Add hands back the lines at the ticked positions, in list order, with the code first
 * entered.
 */
package app.inventory.lookup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import model.ReceivingLine;

import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The variants of a matrix item to pick from; each picked variant comes back as a line of one.
 */
public class ItemLookupDialog extends DialogFragment {
    private String inputCode;
    private long itemId;
    private LookupCallback callback;

    /**
     * inputCode and itemId go into the arguments as well as the fields, so they survive
     * recreation; the callback is held only in the field and has to be set again through
     * setCallback after the fragment is recreated.
     */
    public static ItemLookupDialog newInstance(String inputCode, long itemId, LookupCallback callback) {
        ItemLookupDialog dialog = new ItemLookupDialog();
        Bundle args = new Bundle();
        args.putString("inputCode", inputCode);
        args.putLong("itemId", itemId);
        dialog.setArguments(args);
        dialog.inputCode = inputCode;
        dialog.itemId = itemId;
        dialog.callback = callback;
        return dialog;
    }

    public void setCallback(LookupCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Values from the arguments take the place of the fields when arguments are present.
        if (args != null) {
            inputCode = args.getString("inputCode");
            itemId = args.getLong("itemId");
        }
        Settings settings = SettingsProvider.getInstance().getSettings();
        DataManager items = new DataManager(settings);
        ItemResult item = items.findItem(itemId);
        // An item that is not a MatrixItem, or is not found, gives no variants: the list shows
        // nothing and Add returns an empty list.
        final List<MatrixVariantItem> variants = item instanceof MatrixItem ? ((MatrixItem) item).getVariants() : new ArrayList<MatrixVariantItem>();
        final List<ReceivingLine> lines = new ArrayList<>();
        final boolean[] picked = new boolean[variants.size()];
        String[] names = new String[variants.size()];
        for (int i = 0; i < variants.size(); i++) {
            names[i] = variants.get(i).getVariantName() + " (" + variants.get(i).getBarcode() + ")";
            lines.add(new ReceivingLine(variants.get(i), null, variants.get(i), null, null, 1.0));
        }
        // Every label and line is already built here, so the dialog needs nothing more from the
        // data manager.
        items.dispose();
        // The title falls back to the code entered when no item is found.
        return new AlertDialog.Builder(requireContext())
                .setTitle(item != null ? item.getTitle() : inputCode)
                .setMultiChoiceItems(names, picked, (dialog, which, isChecked) -> picked[which] = isChecked)
                .setPositiveButton(R.string.general_add, (dialog, which) -> {
                    List<ReceivingLine> chosen = new ArrayList<>();
                    for (int i = 0; i < picked.length; i++) {
                        if (picked[i]) {
                            chosen.add(lines.get(i));
                        }
                    }
                    if (callback != null) {
                        callback.onItemsSelected(chosen, inputCode);
                    }
                })
                .setNegativeButton(R.string.general_cancel, (dialog, which) -> {
                    // onCancelled is reached only from the Cancel button; closing the dialog any
                    // other way calls neither callback method.
                    if (callback != null) {
                        callback.onCancelled();
                    }
                })
                .create();
    }

    public interface LookupCallback {
        void onCancelled();

        void onItemsSelected(List<ReceivingLine> lines, String barcode);
    }
}
