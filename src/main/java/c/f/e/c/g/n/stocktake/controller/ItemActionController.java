/*
 * Turns each item action into a fixed sequence of calls on the StockTakeItemCallback supplied at
 * construction, with each private helper forwarding one call. The order differs per action: saving
 * clears selection and resets quantities before persisting, deleting clears selection before
 * removal and clears state after, and submitting refreshes, resets quantities, then clears state.
 */
package c.f.e.c.g.n.stocktake.controller;

import app.storage.model.StockTakeEntity;
import app.stocktake.session.MessageCallback;
import app.stocktake.view.StockTakeItemCallback;

public class ItemActionController {
    private StockTakeItemCallback callback;

    public ItemActionController(StockTakeItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Selection and quantities are reset before persistItem runs, and the dialog callback and
     * close flag pass through unchanged.
     */
    public void saveItem(String itemName, String itemCode, MessageCallback dialogCallback, boolean shouldCloseDialog) {
        clearSelection();
        resetQuantities();
        persistItem(itemName, itemCode, dialogCallback, shouldCloseDialog);
    }

    /**
     * State is cleared after the removal call, not before it.
     */
    public void deleteItem(String itemCode) {
        clearSelection();
        removeItem(itemCode);
        clearState();
    }

    public void submitItem(StockTakeEntity entity) {
        refresh();
        resetQuantities();
        clearState();
    }

    public void updateName(String itemName) {
        setSearchText(itemName);
    }

    public void updateItem(StockTakeEntity entity) {
        pushItem(entity);
    }

    private void clearState() {
        callback.clearState();
    }

    private void resetQuantities() {
        callback.resetQuantities();
    }

    private void clearSelection() {
        callback.clearSelection();
    }

    private void persistItem(String itemName, String itemCode, MessageCallback dialogCallback, boolean flag) {
        callback.persistItem(itemName, itemCode, dialogCallback, flag);
    }

    private void removeItem(String itemCode) {
        callback.removeItem(itemCode);
    }

    private void pushItem(StockTakeEntity entity) {
        callback.pushItem(entity);
    }

    private void refresh() {
        callback.refresh();
    }

    private void setSearchText(String itemName) {
        callback.setSearchText(itemName);
    }
}
