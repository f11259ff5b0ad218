package app.inventory.api;

/**
 * The server's inventory resource, handed to the stock adjustment manager with the other APIs;
 * the adjustment screens make no call of their own on it.
 */
public class InventoryApi extends BaseApi {
}
