package app.stockadjustment.callback;

/**
 * Runs a step of the adjustment again, as a retry does, under the uid it is handed.
 */
public interface AdjustmentCallback {
    void onUidResolved(String uid);
}
