package app.framework.modules.feature.transfer.view.callback;

/**
 * Repeats a failed request when the person presses Retry.
 */
public interface TransferRetryCallback {

    void onRetry(String originTag);
}
