/*
 * Stores a line's costs as a Realm object. The builder gathers the catalogue values, and build()
 * passes them to the full constructor, taking the cost price as the starting unit cost too. After
 * that only the unit cost changes, through setUnitCost. StockAdjustmentItem.setUnitCost calls it
 * so that the line's own value and this one stay equal.
 */
package app.stockadjustment.model;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

/**
 * The costs of an adjustment line's item: the unit cost the line is valued at, and the item's
 * other costs and sales price as the catalogue gives them.
 */
@RealmClass
public class CostInfo implements RealmModel {
    /**
     * This is the only field with a setter, so it is the only one that can move away from its
     * value at construction. A line's getUnitCost reads it whenever the line has cost info, and so
     * it decides what the line is valued at in the adjustment totals.
     */
    private double unitCost;
    private double costPrice;
    private double lastCost;
    private double averageCost;
    private double firstCost;
    private double salesPrice;
    private double weightedCost;
    private double standardCost;

    /**
     * Realm needs a public no-argument constructor to create the objects it reads back; every cost
     * then starts at 0.
     */
    public CostInfo() {
    }

    public CostInfo(double unitCost, double costPrice, double lastCost, double averageCost, double firstCost,
                    double salesPrice, double weightedCost, double standardCost) {
        this.unitCost = unitCost;
        this.costPrice = costPrice;
        this.lastCost = lastCost;
        this.averageCost = averageCost;
        this.firstCost = firstCost;
        this.salesPrice = salesPrice;
        this.weightedCost = weightedCost;
        this.standardCost = standardCost;
    }

    public double getUnitCost() {
        return unitCost;
    }

    public void setUnitCost(double unitCost) {
        this.unitCost = unitCost;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public double getSalesPrice() {
        return salesPrice;
    }

    /**
     * The unit cost starts at the cost price.
     */
    public static class Builder {
        private double costPrice;
        private double lastCost;
        private double averageCost;
        private double firstCost;
        private double salesPrice;
        private double weightedCost;
        private double standardCost;
        private double marginCost;

        public Builder setCostPrice(double costPrice) {
            this.costPrice = costPrice;
            return this;
        }

        public Builder setLastCost(double lastCost) {
            this.lastCost = lastCost;
            return this;
        }

        public Builder setAverageCost(double averageCost) {
            this.averageCost = averageCost;
            return this;
        }

        public Builder setFirstCost(double firstCost) {
            this.firstCost = firstCost;
            return this;
        }

        public Builder setSalesPrice(double salesPrice) {
            this.salesPrice = salesPrice;
            return this;
        }

        public Builder setWeightedCost(double weightedCost) {
            this.weightedCost = weightedCost;
            return this;
        }

        public Builder setStandardCost(double standardCost) {
            this.standardCost = standardCost;
            return this;
        }

        public Builder setMarginCost(double marginCost) {
            this.marginCost = marginCost;
            return this;
        }

        /**
         * Each call makes a new CostInfo from the builder's current values, and any value never
         * set is 0. For example, setCostPrice(4.5) alone gives unit cost 4.5, cost price 4.5 and
         * sales price 0.
         */
        public CostInfo build() {
            return new CostInfo(costPrice, costPrice, lastCost, averageCost, firstCost, salesPrice, weightedCost, standardCost);
        }
    }
}
