/*
 * Read-only view of an item for display: its names, code, id, image link, stock type and whether
 * it has variants.
 */
package app.common.item.data.model;

import app.core.inventory.stock.model.ItemType;

/**
 * An item as ItemInfoView shows it.
 */
public interface Item {

    String getItemName();

    String getItemDescription();

    long getItemId();

    boolean hasVariants();

    ItemType getItemType();

    String getItemCode();

    String getImageUrl();
}
