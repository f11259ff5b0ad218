/*
 * Submitting the query runs search, which creates a DataManager for the session on first use and
 * passes the text to fetchItems. A message result falls back to searchByName, and any other result
 * is checked by accepted before it reaches the callback. The filter setters store values that are
 * read at search time, and setOutletFilter also updates a catalogue that already exists. The
 * catalogue is disposed on detach and built again on the next search.
 */
package com.obtevia.xilnex.module.item.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import app.core.settings.SettingsProvider;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.inventory.model.Outlet;
import app.stock.item.AnyItemVisitor;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.ItemResultUtil;
import app.stock.item.ItemSource;
import app.stock.item.PostpackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A search field over the session's item catalogue. The submitted text is looked up as a code
 * (barcode, item code, package code or serial) first, then in item codes and names: one item found
 * goes to the result callback as its kind, several are offered in a list to pick from, and none
 * reaches the callback's visitMessage with the text. Items the filters leave out are not found.
 */
public class ItemSearchView extends SearchView {
    /**
     * Limit passed to findItems for the name search.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Created on the first search and disposed on detach; null in between.
     */
    private DataManager catalogue;
    private Outlet outletFilter;
    private ItemSource.ItemVisitor resultCallback;
    private boolean filterIsActiveItem;
    private String filterByVendorCode;
    /**
     * Postpack items are found unless this is turned off.
     */
    private boolean enablePostpackItem = true;

    public ItemSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled here.
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves typing to the SearchView's default handling, so nothing is searched
                // until submit.
                return false;
            }
        });
    }

    /**
     * Barcodes limited to another outlet than this one are not found.
     */
    public void setOutletFilter(Outlet outlet) {
        this.outletFilter = outlet;
        // When no catalogue exists yet, search gives it this outlet once it is built.
        if (catalogue != null) {
            catalogue.setOutlet(outlet);
        }
    }

    public void setResultCallback(ItemSource.ItemVisitor resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Leaves out items that are disabled.
     */
    public void setFilterIsActiveItem(boolean filterIsActiveItem) {
        this.filterIsActiveItem = filterIsActiveItem;
    }

    /**
     * Keeps only the items of this vendor; null keeps all.
     */
    public void setFilterByVendorCode(String vendorCode) {
        this.filterByVendorCode = vendorCode;
    }

    public void setEnablePostpackItem(boolean enablePostpackItem) {
        this.enablePostpackItem = enablePostpackItem;
    }

    private void search(final String text) {
        // Without a callback there is nowhere to send a result, so nothing is looked up.
        if (resultCallback == null) {
            return;
        }
        if (catalogue == null) {
            catalogue = new DataManager(SettingsProvider.getInstance().getSettings());
            catalogue.setOutlet(outletFilter);
        }
        catalogue.fetchItems(getContext(), text, new AnyItemVisitor() {
            @Override
            public void visitMessage(String message) {
                // A message from the code lookup is taken to mean no code matched, so the text is
                // tried in codes and names.
                searchByName(text);
            }

            @Override
            public void visitOther(ItemResult result) {
                if (accepted(result)) {
                    ItemResultUtil.dispatchItem(result, resultCallback);
                } else {
                    // A code match that the filters reject is reported like no match, with the
                    // search text.
                    resultCallback.visitMessage(text);
                }
            }
        });
    }

    private void searchByName(String text) {
        final List<ItemResult> found = new ArrayList<>();
        // Each match is filtered first, so the count checked below includes only accepted items.
        for (ItemResult item : catalogue.findItems(text, false, PAGE_SIZE)) {
            if (accepted(item)) {
                found.add(item);
            }
        }
        if (found.isEmpty()) {
            resultCallback.visitMessage(text);
        } else if (found.size() == 1) {
            ItemResultUtil.dispatchItem(found.get(0), resultCallback);
        } else {
            String[] titles = new String[found.size()];
            for (int i = 0; i < titles.length; i++) {
                // Each row shows the title and subtitle joined by two spaces, and the tapped row's
                // index selects the same entry of found.
                titles[i] = found.get(i).getTitle() + "  " + found.get(i).getSubtitle();
            }
            new AlertDialog.Builder(getContext())
                    .setItems(titles, (dialog, which) -> ItemResultUtil.dispatchItem(found.get(which), resultCallback))
                    .show();
        }
    }

    private boolean accepted(ItemResult item) {
        if (!enablePostpackItem && item instanceof PostpackItem) {
            return false;
        }
        // With neither filter set nothing needs the pricing record, so no repository is opened.
        if (!filterIsActiveItem && filterByVendorCode == null) {
            return true;
        }
        ItemRepository items = new ItemRepository(SettingsProvider.getInstance().getSettings());
        ProductPricing pricing = items.findPricing(item.getItemId());
        // Example: with filterIsActiveItem on and a vendor filter of v01, an enabled pricing
        // record with vendor code V01 is accepted because the comparison ignores case. A disabled
        // record is not.
        boolean accepted = !(filterIsActiveItem && pricing.isDisabledFlag())
                && (filterByVendorCode == null || filterByVendorCode.equalsIgnoreCase(pricing.getVendorCode()));
        // The repository is opened and closed for each item checked.
        items.close();
        return accepted;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (catalogue != null) {
            // Setting the field to null after dispose makes the next search build a new catalogue.
            catalogue.dispose();
            catalogue = null;
        }
    }
}
