package app.core.module.feature.receiving.presentation.model;

import java.util.List;

/**
 * One shipment of a transfer note.
 */
public class TransferNoteBatch {

    private List<TransferNoteItem> items;

    public List<TransferNoteItem> getItems() {
        return items;
    }
}
