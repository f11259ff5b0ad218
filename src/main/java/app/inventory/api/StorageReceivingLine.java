/*
 * Adapts a server stock-take line and its shelf to the Storage2 shape. Each getter forwards one
 * call to the line source or the storage and caches nothing, so it reports those objects' values
 * at the moment of the call. The three recipe getters return null because neither interface
 * carries such values.
 */
package app.inventory.api;

import app.core.inventory.stock.model.ItemType;
import com.app.inventory.core.domain.Storage2;

import java.util.Date;

/**
 * A server stock-take line on its shelf, as the source a stored stock-take line is built from.
 */
public class StorageReceivingLine implements Storage2 {
    private final ReceivingLineSource source;
    private final Storage storage;

    /**
     * Neither argument is checked; a null source or storage throws a NullPointerException on the
     * first getter that uses it.
     */
    public StorageReceivingLine(ReceivingLineSource source, Storage storage) {
        this.source = source;
        this.storage = storage;
    }

    @Override
    public ItemType getItemType() {
        return source.getItemType();
    }

    @Override
    public long getItemId() {
        return source.getItemId();
    }

    @Override
    public String getProductName() {
        return source.getItemName();
    }

    @Override
    public String getTags() {
        return source.getAlternateLookUp();
    }

    @Override
    public String getLocation() {
        return storage.getStorageName();
    }

    @Override
    public String getBatchCode() {
        // Without a batch the number is reported as null, even if the source still holds one.
        return source.hasBatch() ? source.getBatchNumber() : null;
    }

    @Override
    public String getSourceName() {
        return source.getBatchOutletId();
    }

    @Override
    public String getProductCode() {
        return source.getItemCode();
    }

    @Override
    public String getCode() {
        return source.getMatrixBarcode();
    }

    @Override
    public String getProductLabel() {
        return source.getTypeName();
    }

    @Override
    public String getRecipeCode() {
        return null;
    }

    @Override
    public Date getRecipeDate() {
        return null;
    }

    @Override
    public String getRecipeNote() {
        return null;
    }
}
