package app.inventory;

/**
 * The price columns an item can be sold or costed at. The codes are the price scheme numbers
 * (scheme 1 is the sales price, which has no constant: every price lookup falls back to it).
 */
public enum PriceType {
  EMPLOYEE_PRICE(2),
  WHOLESALE_PRICE(3),
  CUSTOM_PRICE(4),
  MANUFACTURER_SUGGESTED_RETAIL_PRICE(5),
  WEB_PRICE(6),
  WEB_DEALER_PRICE(7),
  CUSTOM_COST(8);

  private final int code;

  PriceType(int code) {
    this.code = code;
  }

  /**
   * Returns null for the sales price and for any unknown code.
   */
  public static PriceType getEnum(int code) {
    for (PriceType type : values()) {
      if (type.code == code) {
        return type;
      }
    }
    return null;
  }
}
