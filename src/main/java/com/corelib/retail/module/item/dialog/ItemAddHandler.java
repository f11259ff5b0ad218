package com.corelib.retail.module.item.dialog;

import app.stock.item.ItemResult;
import app.stock.item.SerialItem;
import model.Batch;
import model.Recipe;
import model.Storage;

/**
 * Opens the entry dialog for an item counted with a serial number or a batch.
 */
public class ItemAddHandler {

    /**
     * The dialog for the item on the given shelf. A serial item found by its serial number starts
     * with that serial filled in; a quantity, when given, starts the quantity field.
     */
    public ItemEntryFragment create(ItemEntryFragment.ShelfFilter filter, ItemResult item, Batch serial, SerialItem serialItem,
                                    Recipe batch, Storage storage, Double quantity) {
        ItemEntryFragment fragment = new ItemEntryFragment();
        fragment.item = item;
        fragment.serialNumber = serialItem != null ? serialItem.getSerialNumber() : serial == null ? null : serial.getSerialNumber();
        fragment.batchCode = batch == null ? null : batch.getBatchCode();
        fragment.storage = storage;
        fragment.quantity = quantity == null ? 1 : quantity;
        return fragment;
    }
}
