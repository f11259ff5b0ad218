package app.inventory.entry;

import model.ReceivingLine;

/**
 * Opens the entry dialog for a line that needs more than a quantity: a serial, or a batch and its
 * expiry.
 */
public class ItemAddHandler {

    public ItemEntryFragment createEntryFragment(ItemEntryFragment.ShelfFilterSpec spec, ReceivingLine line) {
        return ItemEntryFragment.newInstance(spec, line);
    }
}
