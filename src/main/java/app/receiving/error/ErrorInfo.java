package app.receiving.error;

/**
 * What went wrong with a request of a receiving session, for an error dialog.
 */
public class ErrorInfo {

    private final Throwable cause;

    public ErrorInfo(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
