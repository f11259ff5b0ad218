package shared.core.app.data.remote.stock.model;

import java.util.List;

/**
 * The stock balance reply: one row per outlet.
 */
public class ItemStockBalanceResponse {
    private List<ItemStockBalance> items;

    public List<ItemStockBalance> getItems() {
        return items;
    }
}
