package app.network;

/**
 * The envelope of every server reply: the payload under "data" and, on failure, a message.
 */
public class ApiResponse<T> {
    private T data;
    private String message;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
