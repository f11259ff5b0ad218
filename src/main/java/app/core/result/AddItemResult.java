package app.core.result;

/**
 * The outcome of adding a line to a document, with the message to show when it failed.
 */
public class AddItemResult {
    private final boolean success;
    private final String message;

    public AddItemResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public static AddItemResult success() {
        return new AddItemResult(true, null);
    }

    public static AddItemResult error(String message) {
        return new AddItemResult(false, message);
    }
}
