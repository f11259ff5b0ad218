package app.core.inventory.stock.model.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * One unit of a serial item, known by its serial number.
 */
@RealmClass
public class ItemSerial implements RealmModel {

  @PrimaryKey
  private long id;

  private String serialNumber;

  private long itemId;

  private String outlet;

  private boolean deleted;

  public ItemSerial() {
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public long getItemId() {
    return itemId;
  }
}
