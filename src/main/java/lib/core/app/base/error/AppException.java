package lib.core.app.base.error;

/**
 * An unchecked error of the app's own state, such as an unknown menu category.
 */
public class AppException extends RuntimeException {

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        super(cause);
    }
}
