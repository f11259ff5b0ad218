package app.inventory.api;

import app.core.inventory.stock.model.ItemType;

import java.util.Date;

/**
 * A counted line as a server stock-take line describes it: the item, its batch, serial or matrix
 * variant.
 */
public interface ReceivingLineSource {

    Date getBatchExpiry();

    String getBatchOutletId();

    boolean hasBatch();

    ItemType getItemType();

    String getBatchNumber();

    String getMatrixX();

    String getSerialNumber();

    String getItemCode();

    String getItemName();

    String getTypeName();

    long getItemId();

    String getMatrixBarcode();

    String getMatrixY();

    String getAlternateLookUp();

    String getAlternateSerialNo();
}
