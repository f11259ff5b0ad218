package app.stock.item;

import app.core.inventory.stock.model.ItemType;
import app.core.inventory.stock.model.cache.ItemSerial;
import app.inventory.cache.ProductPricing;

/**
 * Serial stock item. When it was found by a serial number, it carries that unit's serial.
 */
public class SerialItem extends BaseItem implements model.Batch {

  private final ItemSerial serial;

  protected SerialItem(ItemSource owner, ProductPricing stockItem, String label, ItemSerial serial) {
    super(owner, stockItem, label);
    this.serial = serial;
  }

  /**
   * Throws IllegalStateException unless the row's stock type is SERIAL. serial may be null.
   */
  static SerialItem createSerial(ItemSource owner, ProductPricing stockItem, String label, ItemSerial serial) {
    if (ItemResultUtil.parseStockType(stockItem) != ItemType.SERIAL) {
      throw new IllegalStateException(String.format("Cannot create instance '%s' due to its stockType",
        stockItem.getItemId()));
    }
    return new SerialItem(owner, stockItem, label, serial);
  }

  /**
   * The scanned unit's serial number, or null when the item was found by its code.
   */
  @Override
  public String getSerialNumber() {
    return serial == null ? null : serial.getSerialNumber();
  }

  /**
   * A serial item carries no batch.
   */
  @Override
  public String getBatchNumber() {
    return null;
  }

}
