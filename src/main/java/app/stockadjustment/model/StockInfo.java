/*
 * Holds eight stock-level figures for one item as a Realm model. They are filled in through the
 * nested Builder, whose setters write straight into a single instance and return the builder for
 * chaining. Only the restricted quantity is read back through a getter.
 */
package app.stockadjustment.model;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

/**
 * The stock levels an item is kept at, as the catalogue gives them for an adjustment line.
 */
@RealmClass
public class StockInfo implements RealmModel {
    private double minimumStock;
    private double maximumStock;
    private double reorderLevel;
    private double reorderQuantity;
    private double restrictedQuantity;
    private double safetyStock;
    /**
     * The lead time is the one whole-number figure; the other figures are doubles, so fractional
     * quantities are kept.
     */
    private int leadTime;
    private double orderMultiple;

    public StockInfo() {
    }

    public double getRestrictedQuantity() {
        return restrictedQuantity;
    }

    public static class Builder {
        /**
         * The builder creates its StockInfo up front and each setter writes into it directly, so
         * any figure never set stays at the Java default of 0 or 0.0.
         */
        private final StockInfo info = new StockInfo();

        public Builder setMinimumStock(double value) {
            info.minimumStock = value;
            return this;
        }

        public Builder setMaximumStock(double value) {
            info.maximumStock = value;
            return this;
        }

        public Builder setReorderLevel(double value) {
            info.reorderLevel = value;
            return this;
        }

        public Builder setReorderQuantity(double value) {
            info.reorderQuantity = value;
            return this;
        }

        public Builder setRestrictedQuantity(double value) {
            info.restrictedQuantity = value;
            return this;
        }

        public Builder setSafetyStock(double value) {
            info.safetyStock = value;
            return this;
        }

        public Builder setLeadTime(int value) {
            info.leadTime = value;
            return this;
        }

        public Builder setOrderMultiple(double value) {
            info.orderMultiple = value;
            return this;
        }

        /**
         * Returns the same instance on every call rather than a copy, so a setter called on the
         * builder afterwards still changes a StockInfo already handed out.
         */
        public StockInfo build() {
            return info;
        }
    }
}
