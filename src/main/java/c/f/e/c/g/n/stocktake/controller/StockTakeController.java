/*
 * Maps segment actions onto the SegmentView held from construction. Only pushItem and
 * resetQuantities reach a view method other than refresh; every other private helper calls
 * segmentView.refresh(), so deleteItem refreshes three times and saveItem refreshes, signals
 * onQuantitiesReset, then refreshes again. Progress and error calls go to the view directly.
 */
package c.f.e.c.g.n.stocktake.controller;

import app.storage.model.StockTakeSegment;
import app.stocktake.session.MessageCallback;
import com.core.retail.module.stocktake.domain.contract.SegmentView;

public class StockTakeController {

    private final SegmentView segmentView;

    public StockTakeController(SegmentView screen) {
        this.segmentView = screen;
    }

    public void updateName(String query) {
        setSearchText(query);
    }

    public void deleteItem(String code) {
        clearState();
        removeItem(code);
        clearSelection();
    }

    public void submitItem(StockTakeSegment item) {
        refresh();
        resetQuantities();
        clearSelection();
    }

    public void saveItem(String name, String code, MessageCallback callback, boolean shouldReload) {
        clearState();
        resetQuantities();
        persistItem(name, code, callback, shouldReload);
    }

    /**
     * The only action that hands the segment object to the view, through onSegmentChanged.
     */
    public void updateItem(StockTakeSegment item) {
        pushItem(item);
    }

    public void showProgress(String message) {
        segmentView.showProgress(message);
    }

    public void dismissProgress() {
        segmentView.dismissProgress();
    }

    /**
     * Hides the progress, then shows the error with a retry that reuses the request id.
     */
    public void showError(String uid, String message, MessageCallback retry) {
        // Dismissing before showing keeps the error from appearing beneath an open progress
        // display; the true flag is passed to the view unchanged.
        segmentView.dismissProgress();
        segmentView.showError(uid, message, retry, true);
    }

    private void pushItem(StockTakeSegment item) {
        segmentView.onSegmentChanged(item);
    }
    private void clearState() {
        segmentView.refresh();
    }

    /**
     * The only helper that calls onQuantitiesReset.
     */
    private void resetQuantities() {
        segmentView.onQuantitiesReset();
    }

    private void clearSelection() {
        segmentView.refresh();
    }

    private void persistItem(String name, String code, MessageCallback callback, boolean shouldReload) {
        segmentView.refresh();
    }

    private void removeItem(String code) {
        segmentView.refresh();
    }

    private void refresh() {
        segmentView.refresh();
    }

    private void setSearchText(String query) {
        segmentView.refresh();
    }
}
