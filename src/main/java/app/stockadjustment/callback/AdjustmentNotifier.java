package app.stockadjustment.callback;

import com.android.volley.VolleyError;

import core.common.net.ErrorMessageHelper;

import app.stockadjustment.data.StockAdjustmentApi;
import app.stockadjustment.data.StockAdjustmentCache;
import app.stockadjustment.error.AdjustmentError;
import app.stockadjustment.model.AdjustmentInfo;
import app.stockadjustment.model.StockAdjustment;
import app.stockadjustment.view.AdjustmentView;

import java.util.Collections;

/**
 * Tells the screen what the manager's server calls and line changes come to: the progress of a
 * call, the adjustment it returns, a failure with its retry, and the lines changed or removed.
 */
public class AdjustmentNotifier {
    private final AdjustmentView view;
    private final StockAdjustmentApi api;
    private final StockAdjustmentCache cache;

    public AdjustmentNotifier(AdjustmentView view, StockAdjustmentApi api, StockAdjustmentCache cache) {
        this.view = view;
        this.api = api;
        this.cache = cache;
    }

    public void started(String title) {
        view.onProcessStarted();
        view.showLoading(title);
    }

    /**
     * The server's adjustment is kept in the cache and shown.
     */
    public void received(StockAdjustment adjustment, String message) {
        cache.put(adjustment);
        view.onProcessFinished();
        view.hideLoading();
        view.refresh();
        if (message != null) {
            view.showMessage(message, true);
        }
    }

    /**
     * A failed call: the server's message, and a retry under the same command uid, so that a call
     * the server did take counts once.
     */
    public void failed(String commandUid, VolleyError error, AdjustmentCallback retry) {
        view.onProcessFinished();
        view.showError(commandUid, new AdjustmentError(ErrorMessageHelper.getErrorMessage(error)), retry, false);
    }

    public void failed(String message) {
        view.onProcessFinished();
        view.showError(null, new AdjustmentError(message), null, false);
    }

    public void itemUpdated(AdjustmentInfo item) {
        view.onItemsUpdated(Collections.singletonList(item));
    }

    public void itemRemoved(AdjustmentInfo item) {
        view.onItemsRemoved(Collections.singletonList(item));
    }
}
