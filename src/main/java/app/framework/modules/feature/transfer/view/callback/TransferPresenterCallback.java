package app.framework.modules.feature.transfer.view.callback;

import app.core.AppContext;
import app.core.api.ApiException;
import app.core.module.common.ui.ErrorMessages;
import app.framework.modules.feature.transfer.error.TransferRequestException;
import app.framework.modules.feature.transfer.injection.data.TransferDataStore;
import app.framework.modules.feature.transfer.view.model.TransferNote;
import app.framework.modules.feature.transfer.view.ui.contract.TransferView;

/**
 * Carries the presenter's outcomes to the screen: progress, the note the server returned (whose id
 * the data store keeps), and failures with their retry.
 */
public class TransferPresenterCallback {
    private final TransferView view;
    private final TransferDataStore dataStore;

    public TransferPresenterCallback(TransferView view, TransferDataStore dataStore) {
        this.view = view;
        this.dataStore = dataStore;
    }

    public void onStarted(String message) {
        view.onProgressShown(message);
    }

    public void onNoteLoaded(TransferNote note) {
        view.onProgressDismissed();
        dataStore.keep(note);
        view.onNoteUpdated(note);
        view.refreshMenu();
    }

    public void onNoteChanged(TransferNote note) {
        view.onNoteUpdated(note);
    }

    public void onFailed(String originTag, Throwable error, TransferRetryCallback retry) {
        view.onProgressDismissed();
        // The server's own refusal travels as the cause.
        Throwable reason = error.getCause() instanceof ApiException ? error.getCause() : error;
        String message = ErrorMessages.getMessage(AppContext.getContext(), reason);
        view.onRequestError(originTag, new TransferRequestException(message), retry, true);
    }
}
