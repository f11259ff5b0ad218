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
  RECIPE;

  /**
   * The id the type is stored under.
   */
  public int getId() {
    return ordinal();
  }

  public static ItemType fromId(int id) {
    return id > 0 && id < values().length ? values()[id] : UNKNOWN;
  }
}
