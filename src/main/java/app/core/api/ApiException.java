package app.core.api;

/**
 * A reply that arrived but could not be used, such as an envelope without data. The message is
 * the server's own, when it gave one.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
