package app.base.platform.modules.summary.model;

/**
 * One line of a receiving summary.
 */
public class SummaryLine {

    private double quantity;

    public double getQuantity() {
        return quantity;
    }
}
