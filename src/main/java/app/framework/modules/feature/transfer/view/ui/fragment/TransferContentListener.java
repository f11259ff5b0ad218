package app.framework.modules.feature.transfer.view.ui.fragment;

import app.framework.modules.feature.transfer.view.model.TransferNote;

/**
 * What a transfer screen tells each of its tabs.
 */
public interface TransferContentListener {

    void showMessage(String message, boolean success);

    void showError(String message);

    void showStatus(String status);

    void updateNote(TransferNote note);
}
