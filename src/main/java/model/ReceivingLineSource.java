/*
 * Presents the item, unit, batch and label data of a receiving line through one set of default
 * getters, so a source implements only the names it holds and leaves the rest empty. Most getters
 * form chains in which each default calls the next synonym and the last returns null, false, 0 or
 * ItemType.UNKNOWN. Overriding any link changes every getter above it in its chain but none below
 * it.
 */
package model;

import app.core.inventory.stock.model.ItemType;

import java.util.Date;

/**
 * What a receiving line or batch is built from: a document line, a stored batch, a product or
 * another line. Each source gives what it knows under the names it knows it by; the others read
 * through to their synonyms, and the rest as empty.
 */
public interface ReceivingLineSource {

    default long getItemId() {
        return 0;
    }

    default ItemType getItemType() {
        return ItemType.UNKNOWN;
    }

    /**
     * Overriding getSku alone makes getItemCode return the same value; overriding getItemCode does
     * not reach down, so getSku still gives null.
     */
    default String getItemCode() {
        return getSku();
    }

    default String getSku() {
        return null;
    }

    default String getItemName() {
        return getName();
    }

    default String getName() {
        return null;
    }

    default String getDescription() {
        return getItemDescription();
    }

    default String getItemDescription() {
        return null;
    }

    /**
     * getRemarks reads getRemark, which reads getNote; getLineNote stands apart and is not part of
     * this chain.
     */
    default String getRemarks() {
        return getRemark();
    }

    default String getRemark() {
        return getNote();
    }

    default String getNote() {
        return null;
    }

    default String getLineNote() {
        return null;
    }

    default String getBarcode() {
        return null;
    }

    /**
     * Four names for the unit: a source overriding getUnit with "KG" gives "KG" from getUnit,
     * getUom and getUomCode, while getUnitOfMeasure stays null.
     */
    default String getUomCode() {
        return getUom();
    }

    default String getUom() {
        return getUnit();
    }

    default String getUnit() {
        return getUnitOfMeasure();
    }

    default String getUnitOfMeasure() {
        return null;
    }

    default boolean isPackaged() {
        return false;
    }

    default String getCategory() {
        return getCategoryName();
    }

    default String getCategoryName() {
        return null;
    }

    default String getBrand() {
        return getBrandName();
    }

    default String getBrandName() {
        return null;
    }

    default String getDepartmentName() {
        return null;
    }

    default String getSupplierCode() {
        return getSupplier();
    }

    default String getSupplier() {
        return null;
    }

    default String getImageUrl() {
        return null;
    }

    default String getReference() {
        return null;
    }

    default String getLocation() {
        return null;
    }

    default Date getDate() {
        return null;
    }

    /**
     * Five-step chain ending in isBatch; a source overriding only isBatch to return true makes
     * isBatchTracked, isTracked, isBatched and isBatchItem all true.
     */
    default boolean isBatchTracked() {
        return isTracked();
    }

    default boolean isTracked() {
        return isBatched();
    }

    default boolean isBatched() {
        return isBatchItem();
    }

    default boolean isBatchItem() {
        return isBatch();
    }

    default boolean isBatch() {
        return false;
    }

    /**
     * getBatchNo falls through getBatchNumber and getLotNumber to getBatchCode, so a source that
     * knows only its batch code still fills every batch-number name.
     */
    default String getBatchNo() {
        return getBatchNumber();
    }

    default String getBatchNumber() {
        return getLotNumber();
    }

    default String getLotNumber() {
        return getBatchCode();
    }

    default String getBatchCode() {
        return null;
    }

    /**
     * Expiry falls back on getBatchDate; nothing in this interface reads getDate.
     */
    default Date getExpiryDate() {
        return getBatchDate();
    }

    default Date getBatchDate() {
        return null;
    }

    default String getSerialNumber() {
        return null;
    }

    default String getMatrixCode() {
        return getGridCode();
    }

    default String getGridCode() {
        return null;
    }

    default String getVariantName() {
        return null;
    }

    default String getSummary() {
        return null;
    }
}
