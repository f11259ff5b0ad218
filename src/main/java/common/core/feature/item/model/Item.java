package common.core.feature.item.model;

import app.core.inventory.stock.model.ItemType;

/**
 * A stock item as the screens show it.
 */
public interface Item {

  String getTitle();

  String getSubtitle();

  String getDescription();

  long getItemId();

  boolean isFlagged();

  ItemType getStockType();

  String getSummary();

  /**
   * Whether each unit is counted with a batch and its expiry.
   */
  boolean isBatchTracked();

}
