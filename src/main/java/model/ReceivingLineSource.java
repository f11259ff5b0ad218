package model;

import app.core.inventory.stock.model.ItemType;

import java.util.Date;

/**
 * What a line is made from: the item, its kind, and the matrix, serial and batch it is for.
 */
public interface ReceivingLineSource {
    long getItemId();

    String getItemCode();

    String getItemName();

    String getItemDescription();

    ItemType getItemType();

    String getMatrixCode();

    String getSerialNumber();

    boolean isBatch();

    String getBatchNumber();

    /**
     * The batch's expiry.
     */
    Date getBatchDate();

    String getBatchCode();

    String getCategoryName();

    String getUnitOfMeasure();

    String getBrandName();

    String getDepartmentName();
}
