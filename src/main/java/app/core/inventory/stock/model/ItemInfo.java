package app.core.inventory.stock.model;

/**
 * Extra information an item kind may carry.
 */
public interface ItemInfo {
}
