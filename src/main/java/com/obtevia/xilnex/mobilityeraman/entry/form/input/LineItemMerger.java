package com.obtevia.xilnex.mobilityeraman.entry.form.input;

import app.core.result.AddItemResult;

import com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the movement a document screen edits and merges new lines into it: a line for the same
 * item, date type, date and location as an existing one adds to that line's quantity. The caller
 * runs each merge inside its own transaction.
 */
public class LineItemMerger {
    private StockMovement movement;
    private List<String> itemIds = new ArrayList<>();

    public StockMovement getMovement() {
        return movement;
    }

    public void setMovement(StockMovement movement) {
        this.movement = movement;
    }

    /**
     * The values a line may take in its location (the write-off statuses).
     */
    public List<String> getItemIds() {
        return itemIds;
    }

    public void setItemIds(ArrayList<String> itemIds) {
        this.itemIds = itemIds;
    }

    /**
     * The stored line that the batch would merge into, or null. The batch itself is skipped unless
     * includeSelf is set.
     */
    public StockBatch findExistingItem(StockBatch batch, boolean includeSelf) {
        for (StockBatch line : movement.getItems()) {
            if (!includeSelf && line == batch) {
                continue;
            }
            if (line.getItemId() == batch.getItemId()
                    && same(line.getType(), batch.getType())
                    && same(line.getExpiryDate(), batch.getExpiryDate())
                    && same(line.getLocation(), batch.getLocation())) {
                return line;
            }
        }
        return null;
    }

    /**
     * Adds the batch's quantity to the matching line, or the batch as a new line.
     */
    public AddItemResult mergeItem(StockBatch batch) {
        if (movement == null) {
            return new AddItemResult(false, "No document is open.");
        }
        StockBatch existing = findExistingItem(batch, false);
        if (existing != null) {
            existing.setQuantity(existing.getQuantity() + batch.getQuantity());
        } else {
            movement.getItems().add(batch);
        }
        return new AddItemResult(true, null);
    }

    public double getTotalQuantity() {
        double total = 0;
        if (movement != null) {
            for (StockBatch line : movement.getItems()) {
                total += line.getQuantity();
            }
        }
        return total;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a == null ? b == null : a.equals(b);
    }
}
