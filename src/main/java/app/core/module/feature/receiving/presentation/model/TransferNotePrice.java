package app.core.module.feature.receiving.presentation.model;

import app.inventory.model.TransferNote;

/**
 * The price of an item on a transfer note.
 */
public class TransferNotePrice extends TransferNote.Price {
}
