package app.core.error;

/**
 * An unchecked wrapper around the exception that caused a failure.
 */
public class ExceptionWrapper extends RuntimeException {

    public ExceptionWrapper(Throwable cause) {
        super(cause);
    }
}
