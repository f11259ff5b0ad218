package app.core.inventory.stock.model;

/**
 * One variant (a barcode) of a matrix item.
 */
public interface Variant {

  String getBarcode();

  String getVariantCode();

  String getVariantName();

}
