package app.module.inventory.stocktake.callback;

/**
 * Runs a failed request again; tag names the request.
 */
public interface RetryCallback {

    void onRetry(String tag);
}
