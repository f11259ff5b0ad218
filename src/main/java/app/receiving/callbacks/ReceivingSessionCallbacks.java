package app.receiving.callbacks;

import app.receiving.error.ErrorInfo;
import receiving.session.ReceivingSession;

/**
 * What a receiving session's screen tells its pages: progress, errors, and changes to the session.
 */
public interface ReceivingSessionCallbacks {

    void refreshVendorFilter();

    void onVendorUpdated();

    void showProgress(String message);

    void dismissProgress();

    void showErrorDialog(String title, String message, ErrorInfo errorInfo, boolean allowRetry);

    void refreshStatus();

    void onSessionUpdated(ReceivingSession session);

    void onSessionChanged(ReceivingSession session);

    void onSyncComplete();

    void onSyncFailed();
}
