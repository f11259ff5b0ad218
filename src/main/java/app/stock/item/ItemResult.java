/*
 * Extends Item with the label, code and display-name accessors that stock items implement.
 */
package app.stock.item;

import common.core.feature.item.model.Item;

public interface ItemResult extends Item {

  String getLabel();

  String getCode();

  String getDisplayName();

}
