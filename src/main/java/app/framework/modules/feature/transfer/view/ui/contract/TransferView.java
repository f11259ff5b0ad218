package app.framework.modules.feature.transfer.view.ui.contract;

import java.util.List;

import model.ReceivingLine;
import app.framework.modules.feature.transfer.presenter.TransferPresenter;
import app.framework.modules.feature.transfer.view.callback.TransferRetryCallback;
import app.framework.modules.feature.transfer.view.model.TransferNote;

/**
 * A transfer note or transfer request screen, as its presenter and tab fragments see it.
 */
public interface TransferView {

    TransferPresenter getPresenter();

    /**
     * Items picked in a tab, to add to the note.
     */
    void onItemsAdded(List<ReceivingLine> items, String originTag);

    void onNoteUpdated(TransferNote note);

    void onProgressShown(String message);

    void onProgressDismissed();

    /**
     * Rebuilds the menu for the note's status and closes the search dialog.
     */
    void refreshMenu();

    /**
     * A failed request; with a callback the person may retry it.
     */
    void onRequestError(String originTag, Exception error, TransferRetryCallback callback, boolean showCancel);

    // The screens' other notices, which neither presenter sends yet.

    default void onStatusUpdate(String status) {
    }

    default void onError(String message) {
    }

    default void onMessage(String message) {
    }

    default void onWarning(String message) {
    }

    default void onLoadingStarted() {
    }

    default void onLoadingFinished() {
    }

    default void onSaved() {
    }

    default void onSubmitted() {
    }

    default void onCancelled() {
    }
}
