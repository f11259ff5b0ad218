package shared.core.app.data.remote.location.model;

import app.inventory.model.Outlet;

/**
 * One storage cell an item is registered in, with the cell's outlet.
 */
public class ItemLocation {
    private Outlet outlet;
    private String cellName;

    public Outlet getOutlet() {
        return outlet;
    }

    public String getCellName() {
        return cellName;
    }
}
