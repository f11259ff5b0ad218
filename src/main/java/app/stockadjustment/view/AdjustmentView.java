package app.stockadjustment.view;

import androidx.fragment.app.Fragment;

import app.stockadjustment.callback.AdjustmentCallback;
import app.stockadjustment.model.AdjustmentInfo;
import app.stockadjustment.model.StockAdjustment;

import java.util.List;

/**
 * The stock adjustment screen as its manager and fragments see it.
 */
public interface AdjustmentView {
    void onItemsUpdated(List<AdjustmentInfo> items);

    void onItemIdsChanged(List<String> items);

    void onItemsRemoved(List<AdjustmentInfo> items);

    void onAdjustmentChanged(StockAdjustment adjustment);

    void registerFragment(String fragmentName, Fragment fragment);

    void showLoading(String title);

    void hideLoading();

    void showToast(String message);

    void showMessage(String message, boolean success);

    /**
     * With a callback the person may retry, which runs it with itemUid.
     */
    void showError(String itemUid, Exception cause, AdjustmentCallback callback, boolean isNegativeQty);

    void refresh();

    void onProcessStarted();

    void onProcessFinished();
}
