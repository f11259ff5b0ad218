package app.core.module.feature.receiving.presentation.model;

import app.inventory.model.ShipmentItem;

/**
 * A shipped item of a transfer note as the create screen lists it.
 */
public class TransferNoteItem extends ShipmentItem {
}
