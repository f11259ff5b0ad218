package app.core.inventory.stock.model;

/**
 * The stock type of an item, read from the item master's stock type name.
 */
public enum ItemType {
  UNKNOWN,
  NORMAL,
  MATRIX,
  BUNDLE,
  POSTPACK,
  PREPACK,
  SERIAL,
  SERVICE,
  WEIGHTED,
  VOUCHER,
  RECIPE
}
