package com.obtevia.xilnex.module.stocktake.presentation.view.activity;

/**
 * Base of the screens that host a PurchaseOrderFragment.
 */
public abstract class BasePurchaseOrderActivity extends BaseSessionActivity {
}
