package app.stockadjustment.error;

/**
 * A step of the adjustment that failed, with the message to show.
 */
public class AdjustmentError extends Exception {
    public AdjustmentError(String message) {
        super(message);
    }
}
