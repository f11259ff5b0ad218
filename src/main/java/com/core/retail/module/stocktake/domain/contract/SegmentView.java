package com.core.retail.module.stocktake.domain.contract;

import app.stocktake.session.MessageCallback;
import app.storage.model.StockTakeSegment;

/**
 * The segment screen as its presenter drives it.
 */
public interface SegmentView {

    /**
     * Shows an error; with a callback it offers a retry, which gets the request id to reuse.
     */
    void showError(String uid, String title, MessageCallback callback, boolean isConfirm);

    void showProgress(String message);

    void dismissProgress();

    void showMessage(String message);

    void onSegmentChanged(StockTakeSegment segment);

    void onQuantitiesReset();

    void refresh();
}
