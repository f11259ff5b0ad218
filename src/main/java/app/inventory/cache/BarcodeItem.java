package app.inventory.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * A barcode of an item. For a matrix item each barcode is one variant, with its own code and
 * name. A barcode with an outlet applies to that outlet only.
 */
@RealmClass
public class BarcodeItem implements RealmModel {

  @PrimaryKey
  private long id;

  private String barcode;

  private String outlet;

  private long itemId;

  private String code;

  private String name;

  private boolean deleted;

  /**
   * The stock held under this barcode, as a matrix variant's.
   */
  private double quantity;
  /** A matrix variant's values on its two axes, such as colour and size. */
  private String matrixX;

  private String matrixY;

  /** The variant's stock on hand at its outlet. */
  private double onHand;

  public BarcodeItem() {
  }

  public String getBarcode() {
    return barcode;
  }

  public long getItemId() {
    return itemId;
  }

  /**
   * The outlet id the barcode is limited to; null or empty for every outlet.
   */
  public String getOutlet() {
    return outlet;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public double getQuantity() {
    return quantity;
  }
  public String getMatrixX() {
    return matrixX;
  }

  public String getMatrixY() {
    return matrixY;
  }

  public double getOnHand() {
    return onHand;
  }

}
