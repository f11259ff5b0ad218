package app.framework.modules.feature.transfer.injection.data;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.framework.modules.feature.transfer.view.model.TransferNote;

/**
 * Keeps the id of the transfer note, and of the transfer request, last worked on in the session's
 * preferences, where the screens look for it to offer to continue it.
 */
public class TransferDataStore {
    public static final String KEY_TRANSFER_NOTE_ID = "cp.lt.wg.tr.ne.id";
    public static final String KEY_TRANSFER_REQUEST_ID = "cp.lt.wg.tr.rt.id";

    /**
     * A note not on the server yet (id 0) is not kept.
     */
    public void keep(TransferNote note) {
        Settings session = SettingsProvider.getInstance().getSettings();
        if (session == null || note == null || note.getId() <= 0) {
            return;
        }
        String key = note.getType() == TransferNote.TransferNoteType.REQUEST ? KEY_TRANSFER_REQUEST_ID : KEY_TRANSFER_NOTE_ID;
        session.getPreferences().edit().putLong(key, note.getId()).apply();
    }
}
