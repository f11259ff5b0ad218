package com.obtevia.xilnex.module.item.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import app.core.settings.SettingsProvider;
import app.inventory.model.Outlet;
import app.stock.item.AnyItemVisitor;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.ItemResultUtil;
import app.stock.item.ItemSource;

import java.util.List;

/**
 * A search field over the session's item catalogue. The submitted text is looked up as a code
 * (barcode, item code, package code or serial) first, then in item codes and names: one item found
 * goes to the result callback as its kind, several are offered in a list to pick from, and none
 * reaches the callback's visitMessage with the text.
 */
public class ItemSearchView extends SearchView {
    private static final int PAGE_SIZE = 50;

    private DataManager catalogue;
    private Outlet outletFilter;
    private ItemSource.ItemVisitor resultCallback;

    public ItemSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Barcodes limited to another outlet than this one are not found.
     */
    public void setOutletFilter(Outlet outlet) {
        this.outletFilter = outlet;
        if (catalogue != null) {
            catalogue.setOutlet(outlet);
        }
    }

    public void setResultCallback(ItemSource.ItemVisitor resultCallback) {
        this.resultCallback = resultCallback;
    }

    private void search(final String text) {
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
                searchByName(text);
            }

            @Override
            public void visitOther(ItemResult result) {
                ItemResultUtil.dispatchItem(result, resultCallback);
            }
        });
    }

    private void searchByName(String text) {
        final List<ItemResult> found = catalogue.findItems(text, false, PAGE_SIZE);
        if (found.isEmpty()) {
            resultCallback.visitMessage(text);
        } else if (found.size() == 1) {
            ItemResultUtil.dispatchItem(found.get(0), resultCallback);
        } else {
            String[] titles = new String[found.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = found.get(i).getTitle() + "  " + found.get(i).getSubtitle();
            }
            new AlertDialog.Builder(getContext())
                    .setItems(titles, (dialog, which) -> ItemResultUtil.dispatchItem(found.get(which), resultCallback))
                    .show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (catalogue != null) {
            catalogue.dispose();
            catalogue = null;
        }
    }
}
