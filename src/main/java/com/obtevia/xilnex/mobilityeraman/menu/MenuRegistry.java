/*
 * Builds the home menu once, when the class loads, as a fixed list of five categories. Each
 * category holds items whose click listener opens a module's first screen from the clicked view's
 * context. Callers get the single instance through getInstance, then read the categories in their
 * built order or look one up by id with getCategory. The lists handed out are the registry's own
 * mutable lists, so a change made by any caller is seen by every later caller.
 */
package com.obtevia.xilnex.mobilityeraman.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.StockTakeSegmentActivity;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeListingActivity;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeSegmentListingActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.StockMovementCreateActivity;
import com.obtevia.xilnex.module.stockadjustment.presentation.view.activity.StockAdjustmentMainActivity;
import com.obtevia.xilnex.mobilityeraman.sync.SyncManifestActivity;
import com.obtevia.xilnex.module.transfer.presentation.view.activity.TransferNoteActivity;
import com.obtevia.xilnex.module.transfer.presentation.view.activity.TransferRequestActivity;
import com.obtevia.xilnex.module.receiving.presentation.view.activity.ReceivingSessionListActivity;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.StockTakeActivity;

import app.item.ItemLookupActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The home menu: its categories, each a page of items that open a module's first screen.
 */
public class MenuRegistry {
    /**
     * Category ids are passed around in place of the category objects and resolved again with
     * getCategory; each value here belongs to exactly one category.
     */
    public static final int CATEGORY_INVENTORY = 1;
    public static final int CATEGORY_STOCK_MOVEMENT = 2;
    public static final int CATEGORY_TRANSFER = 3;
    public static final int CATEGORY_ADJUSTMENT = 4;
    public static final int CATEGORY_STOCK_TAKE = 5;

    /**
     * Created eagerly, so the listeners built in the constructor exist once and are shared by
     * every screen that shows the menu.
     */
    private static final MenuRegistry INSTANCE = new MenuRegistry();

    private final List<MenuCategory> categories = new ArrayList<>();

    private MenuRegistry() {
        MenuCategory inventory = new MenuCategory(CATEGORY_INVENTORY, R.string.menu_category_inventory);
        // Every item here is built with selectable false. Each listener takes its context from the
        // clicked view and captures nothing else, so the registry holds no Activity.
        inventory.items.add(new MenuItem(R.drawable.ic_sync, R.string.menu_sync, false, v -> SyncManifestActivity.start(v.getContext())));
        inventory.items.add(new MenuItem(R.drawable.ic_item_lookup, R.string.menu_itemLookup, false, v -> ItemLookupActivity.start(v.getContext())));
        categories.add(inventory);
        MenuCategory stockMovement = new MenuCategory(CATEGORY_STOCK_MOVEMENT, R.string.menu_category_stockMovement);
        stockMovement.items.add(new MenuItem(R.drawable.ic_stock_movement, R.string.menu_stockMovement, false, v -> StockMovementCreateActivity.start(v.getContext())));
        stockMovement.items.add(new MenuItem(R.drawable.ic_receiving, R.string.menu_receiving, false, v -> ReceivingSessionListActivity.start(v.getContext())));
        categories.add(stockMovement);
        MenuCategory transfer = new MenuCategory(CATEGORY_TRANSFER, R.string.menu_category_transfer);
        // The transfer screens are launched through a cast to Activity, so these two items work
        // only on a view whose context is an Activity, not for example an application context.
        transfer.items.add(new MenuItem(R.drawable.ic_transfer_note, R.string.menu_transferNote, false, v -> TransferNoteActivity.launch((Activity) v.getContext(), 0)));
        transfer.items.add(new MenuItem(R.drawable.ic_transfer_request, R.string.menu_transferRequest, false, v -> TransferRequestActivity.launch((Activity) v.getContext(), 0)));
        categories.add(transfer);
        MenuCategory adjustment = new MenuCategory(CATEGORY_ADJUSTMENT, R.string.menu_category_adjustment);
        // The standard and wastage items open the same screen and differ only in the fourth
        // argument, false here and true on the next line.
        adjustment.items.add(new MenuItem(R.drawable.ic_stock_adjustment, R.string.menu_stockAdjustment, false, v -> StockAdjustmentMainActivity.start(v.getContext(), null, 0, false, false)));
        adjustment.items.add(new MenuItem(R.drawable.ic_wastage_adjustment, R.string.menu_wastageAdjustment, false, v -> StockAdjustmentMainActivity.start(v.getContext(), null, 0, true, false)));
        categories.add(adjustment);

        MenuCategory stockTake = new MenuCategory(CATEGORY_STOCK_TAKE, R.string.menu_category_stockTake);
        // The first three stock take items open their screens with a plain explicit Intent
        // carrying no extras; the last goes through StockTakeActivity.launchNew.
        stockTake.items.add(new MenuItem(R.drawable.ic_stock_take, R.string.menu_stockTakeSegment, false, v -> v.getContext().startActivity(new Intent(v.getContext(), StockTakeSegmentActivity.class))));
        stockTake.items.add(new MenuItem(R.drawable.ic_stock_take, R.string.menu_stockTakeBySegment, false, v -> v.getContext().startActivity(new Intent(v.getContext(), StockTakeSegmentListingActivity.class))));
        stockTake.items.add(new MenuItem(R.drawable.ic_stock_take, R.string.menu_stockTakeSession, false, v -> v.getContext().startActivity(new Intent(v.getContext(), StockTakeListingActivity.class))));
        stockTake.items.add(new MenuItem(R.drawable.ic_stock_take, R.string.menu_stockCount, false, v -> StockTakeActivity.launchNew(v.getContext())));
        categories.add(stockTake);
    }

    public static MenuRegistry getInstance() {
        return INSTANCE;
    }

    public List<MenuCategory> getCategories() {
        return categories;
    }

    /**
     * The category with this id, or null when there is none.
     */
    public MenuCategory getCategory(int id) {
        // A linear scan that returns the first category with the id; any id outside 1 to 5, such
        // as 0, gives null.
        for (MenuCategory category : categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    public static class MenuCategory {
        private final int id;
        private final int titleRes;
        /**
         * The list is final but mutable: the registry's constructor fills it directly, which the
         * enclosing class may do even though the field is private, and getItems hands out this
         * same list.
         */
        private final List<MenuItem> items = new ArrayList<>();

        /**
         * Package-private, so only code in this package can create categories.
         */
        MenuCategory(int id, @StringRes int titleRes) {
            this.id = id;
            this.titleRes = titleRes;
        }

        public int getId() {
            return id;
        }

        @StringRes
        public int getTitleRes() {
            return titleRes;
        }

        public List<MenuItem> getItems() {
            return items;
        }
    }

    public static class MenuItem {
        private final int iconRes;
        private final int titleRes;
        private final boolean selectable;
        /**
         * Invoked with the clicked view; the registry's lambdas rely on that view's context to
         * start the next screen.
         */
        private final View.OnClickListener onClickListener;

        MenuItem(@DrawableRes int iconRes, @StringRes int titleRes, boolean selectable, View.OnClickListener onClickListener) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.selectable = selectable;
            this.onClickListener = onClickListener;
        }

        /**
         * Whether the item is marked as a preview of a module still being tried out.
         */
        public boolean isSelectable() {
            return selectable;
        }

        @DrawableRes
        public int getIconRes() {
            return iconRes;
        }

        @StringRes
        public int getTitleRes() {
            return titleRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }
    }
}
