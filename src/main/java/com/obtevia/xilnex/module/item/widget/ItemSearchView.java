package com.obtevia.xilnex.module.item.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.inventory.model.Outlet;
import app.stock.item.BundleItem;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.ItemResultUtil;
import app.stock.item.ItemSource;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import app.stock.item.NormalItem;
import app.stock.item.PostpackItem;
import app.stock.item.PrepackItem;
import app.stock.item.SerialItem;

/**
 * A search box over the local item catalogue. A submitted code, barcode or name is looked up
 * through DataManager at the outlet filter and handed to the result callback by its kind; an item
 * the filters leave out, like one not found, goes to visitMessage with the text searched.
 */
public class ItemSearchView extends SearchView implements SearchView.OnQueryTextListener {
    private ItemSource.ItemVisitor resultCallback;
    private Outlet outletFilter;
    private boolean filterIsActiveItem;
    private String filterByVendorCode;
    private boolean enablePostpackItem = true;

    public ItemSearchView(Context context) {
        this(context, null);
    }

    public ItemSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnQueryTextListener(this);
    }

    public void setResultCallback(ItemSource.ItemVisitor resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setOutletFilter(Outlet outlet) {
        this.outletFilter = outlet;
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

    @Override
    public boolean onQueryTextSubmit(final String query) {
        Settings settings = SettingsProvider.getInstance().getSettings();
        if (resultCallback == null || settings == null) {
            return false;
        }
        DataManager dataManager = new DataManager(settings);
        dataManager.setOutlet(outletFilter);
        final ItemRepository items = new ItemRepository(settings);
        dataManager.fetchItems(getContext(), query, new ItemSource.ItemVisitor() {
            private boolean accepted(ItemResult item) {
                ProductPricing pricing = items.findPricing(item.getItemId());
                return !(filterIsActiveItem && pricing.isDisabledFlag())
                        && (filterByVendorCode == null || filterByVendorCode.equalsIgnoreCase(pricing.getVendorCode()))
                        && (enablePostpackItem || !(item instanceof PostpackItem));
            }

            private void deliver(ItemResult item) {
                if (accepted(item)) {
                    ItemResultUtil.dispatchItem(item, resultCallback);
                } else {
                    resultCallback.visitMessage(query);
                }
            }

            @Override public void visitMessage(String message) { resultCallback.visitMessage(message); }
            @Override public void visitNormal(NormalItem item) { deliver(item); }
            @Override public void visitPrepack(PrepackItem item) { deliver(item); }
            @Override public void visitPostpack(PostpackItem item) { deliver(item); }
            @Override public void visitSerial(SerialItem item) { deliver(item); }
            @Override public void visitMatrix(MatrixItem item) { deliver(item); }
            @Override public void visitMatrixVariant(MatrixVariantItem item) { deliver(item); }
            @Override public void visitBundle(BundleItem item) { deliver(item); }
            @Override public void visitOther(ItemResult result) { deliver(result); }
        });
        items.close();
        dataManager.dispose();
        setQuery("", false);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
