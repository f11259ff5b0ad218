package app.core.api;

/**
 * Receives the outcome of one asynchronous server call on the main thread.
 */
public interface ApiCallback<T> {

    void onSuccess(T result);

    void onError(Throwable error);
}
