package app.core.module.feature.receiving.presentation.model;

import app.inventory.model.PurchaseOrderItem;

/**
 * A purchase order line as the create screen lists it.
 */
public class PurchaseOrderLine extends PurchaseOrderItem {
}
