/*
 * Lists catalogue items as tappable rows, counts taps per row, and hands back receiving lines
 * carrying those counts. onCreateDialog loads every item from an empty-text DataManager search and
 * looks up each item's pricing twice. The first pass learns whether any item carries one of the
 * filter tags; the second keeps only tagged items if so. Labels and base lines are built at
 * matching indexes, and the counts array shares that indexing between the tap listener and
 * deliver. The filter tag survives recreation through onSaveInstanceState, while the listener is a
 * plain field and is not saved.
 */
package app.item.quick;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import model.ReceivingLine;
import model.ReceivingLineSource;

import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.NumberFormatter;

/**
 * The quick items to pick from: the catalogue's items tagged with the filter tag, or every item
 * when none is. Each tap counts an item up (or picks it once); Add hands back a line per picked
 * item with its count.
 */
public class QuickItemDialog extends DialogFragment {
    private static final String ARG_SHOW_PRICE = "ars.sw.pe";
    private static final String ARG_COUNT_QUANTITY = "ars.ct.qy";
    private static final String ARG_SHOW_STOCK = "ars.sw.sk";
    private static final String ARG_PICK_ONE = "ars.pk.oe";
    /**
     * Only the filter tag is saved in the instance state.
     */
    private static final String STATE_FILTER_TAG = "ste.fr.tg";

    private OnItemsSelectedListener listener;
    /**
     * Comma-separated tag codes, or null for no filter; setFilterTag turns an empty string into
     * null.
     */
    private String filterTag;

    /**
     * showPrice and showStock add the item's sales price and the outlet's on-hand quantity to its
     * row; countQuantity makes each tap add one; pickOne hands the first tapped item back at once.
     */
    public static QuickItemDialog newInstance(boolean showPrice, boolean countQuantity, boolean showStock, boolean pickOne) {
        QuickItemDialog dialog = new QuickItemDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_PRICE, showPrice);
        args.putBoolean(ARG_COUNT_QUANTITY, countQuantity);
        args.putBoolean(ARG_SHOW_STOCK, showStock);
        args.putBoolean(ARG_PICK_ONE, pickOne);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        // After recreation, the tag comes back from the saved state.
        if (savedInstanceState != null) {
            filterTag = savedInstanceState.getString(STATE_FILTER_TAG);
        }
        Settings settings = SettingsProvider.getInstance().getSettings();
        DataManager catalogue = new DataManager(settings);
        ItemRepository pricings = new ItemRepository(settings);
        StockDao stocks = new StockDao(settings);
        final List<ReceivingLine> lines = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        List<ItemResult> all = catalogue.findItems("", true, 0);
        // A tag string "A,B" gives the list [A, B]. Spaces are not trimmed, so "A, B" gives "A"
        // and " B".
        List<String> tags = filterTag == null ? new ArrayList<String>() : Arrays.asList(filterTag.split(","));
        // anyTagged decides the filter: if no item carries any of the tags, the tag is ignored and
        // every item is listed. With tags [A] and items tagged A, B and none, only the A item
        // shows; with tags [C], all three show.
        boolean anyTagged = false;
        for (ItemResult item : all) {
            ProductPricing pricing = pricings.findPricing(item.getItemId());
            anyTagged |= pricing != null && tags.contains(pricing.getTagCode());
        }
        for (ItemResult item : all) {
            ProductPricing pricing = pricings.findPricing(item.getItemId());
            if (anyTagged && (pricing == null || !tags.contains(pricing.getTagCode()))) {
                continue;
            }
            String label = item.getDisplayName() + " (" + item.getCode() + ")";
            // The price is added only when a pricing row exists.
            if (args.getBoolean(ARG_SHOW_PRICE) && pricing != null) {
                label += " " + NumberFormatter.format(pricing.getSalesPrice());
            }
            if (args.getBoolean(ARG_SHOW_STOCK)) {
                // Stock is looked up per item for the settings' outlet; a missing stock row shows
                // 0 on hand.
                Stock stock = stocks.findForItemAndOutlet(item.getItemId(), settings.getOutlet().getId(), false);
                label += " " + getString(R.string.quickItem_onHand, NumberFormatter.format(stock != null ? stock.getTotalOnHand() : 0, 0));
            }
            labels.add(label);
            // A base line with no source and zero quantity; deliver copies it with the tapped
            // count.
            lines.add(new ReceivingLine(item, null, null, null, null, 0));
        }
        // The three stores are released once the lists are built.
        stocks.close();
        pricings.close();
        catalogue.dispose();

        // One count per row, at the same index as labels and lines; zero means not picked.
        final double[] counts = new double[lines.size()];
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.quickItem_title)
                .setItems(labels.toArray(new String[0]), null)
                .setPositiveButton(R.string.general_add, (d, which) -> deliver(lines, counts))
                .setNegativeButton(R.string.general_cancel, (d, which) -> {
                    if (listener != null) {
                        listener.cancel();
                    }
                })
                .create();
        // The list view is available only once the dialog is shown, so its own click listener is
        // set here. A tap then updates the row in place.
        dialog.setOnShowListener(d -> dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
            // With counting on, three taps give 3. With it off, each tap sets 1, so a row is
            // picked at most once.
            counts[position] = args.getBoolean(ARG_COUNT_QUANTITY) ? counts[position] + 1 : 1;
            ((android.widget.TextView) view).setText(labels.get(position) + " x" + NumberFormatter.format(counts[position], 0));
            if (args.getBoolean(ARG_PICK_ONE)) {
                // In pick-one mode, the first tap delivers at once with only that row counted,
                // then closes the dialog.
                deliver(lines, counts);
                dialog.dismiss();
            }
        }));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_FILTER_TAG, filterTag);
    }

    private void deliver(List<ReceivingLine> lines, double[] counts) {
        // Only rows with a count above zero are handed back, each as a copy of its base line with
        // that count. With nothing tapped, the list is empty.
        List<ReceivingLine> picked = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                picked.add(new ReceivingLine(lines.get(i), (ReceivingLineSource) null, counts[i]));
            }
        }
        if (listener != null) {
            listener.onItemsSelected(picked);
        }
    }

    /**
     * The comma-separated tags of the items listed.
     */
    public void setFilterTag(String filterTag) {
        // Empty and null both mean no filter.
        this.filterTag = TextUtils.isEmpty(filterTag) ? null : filterTag;
    }

    public void setListener(OnItemsSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemsSelectedListener {
        void cancel();

        void onItemsSelected(List<ReceivingLine> receivingLines);
    }
}
