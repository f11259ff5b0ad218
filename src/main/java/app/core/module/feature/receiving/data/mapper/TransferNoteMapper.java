package app.core.module.feature.receiving.data.mapper;

import com.google.gson.Gson;

import app.core.module.feature.receiving.presentation.model.TransferNoteDocument;
import app.inventory.model.TransferNote;

/**
 * Maps a transfer note from the server to the document the create screen lists.
 */
public class TransferNoteMapper {

    private final Gson gson = new Gson();

    public TransferNoteDocument map(TransferNote note) {
        return gson.fromJson(gson.toJsonTree(note), TransferNoteDocument.class);
    }
}
