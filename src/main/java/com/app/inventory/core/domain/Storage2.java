package com.app.inventory.core.domain;

import app.core.inventory.stock.model.ItemType;

/**
 * An item source with its batch, product and recipe, that a stored item is built from.
 */
public interface Storage2 extends Batch, Product, Recipe {

    ItemType getItemType();

    long getItemId();

    String getProductName();

    String getTags();

    String getLocation();
}
