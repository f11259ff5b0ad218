package app.core.result;

/**
 * Holds resources until dispose() releases them.
 */
public interface Disposable {

    void dispose();

    boolean isDisposed();
}
