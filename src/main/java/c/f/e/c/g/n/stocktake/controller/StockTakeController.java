package c.f.e.c.g.n.stocktake.controller;

import app.storage.model.StockTakeSegment;
import app.stocktake.session.MessageCallback;
import com.retail.app.modules.stocktake.ui.view.SegmentView;

/**
 * Forwards each action to the segment view in a fixed order. The view is fixed at construction.
 */
public class StockTakeController {

    private final SegmentView segmentView;

    public StockTakeController(SegmentView screen) {
        this.segmentView = screen;
    }

    public void updateName(String query) {
        setSearchText(query);
    }

    /**
     * State is cleared before removal, and the selection is cleared after it.
     */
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

    /**
     * State is cleared and quantities are reset before persisting. shouldReload is passed through
     * unchanged.
     */
    public void saveItem(String name, String code, MessageCallback callback, boolean shouldReload) {
        clearState();
        resetQuantities();
        persistItem(name, code, callback, shouldReload);
    }

    public void updateItem(StockTakeSegment item) {
        pushItem(item);
    }

    private void pushItem(StockTakeSegment item) {
        segmentView.pushItem(item);
    }
    private void clearState() {
        segmentView.clearState();
    }

    private void resetQuantities() {
        segmentView.resetQuantities();
    }

    private void clearSelection() {
        segmentView.clearSelection();
    }

    private void persistItem(String name, String code, MessageCallback callback, boolean shouldReload) {
        segmentView.persistItem(name, code, callback, shouldReload);
    }

    private void removeItem(String code) {
        segmentView.removeItem(code);
    }

    private void refresh() {
        segmentView.refresh();
    }

    private void setSearchText(String query) {
        segmentView.setSearchText(query);
    }
}
