package app.framework.modules.feature.transfer.error;

/**
 * A transfer change that could not be made; its message is shown as it is.
 */
public class TransferRequestException extends Exception {

    public TransferRequestException(String message) {
        super(message);
    }
}
