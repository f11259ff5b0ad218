package app.stocktake.session;

/**
 * What to do after a message: retry an action, or go on with the value the message carries (a
 * request id, a remark).
 */
public interface MessageCallback {

    void onResult(String message);
}
