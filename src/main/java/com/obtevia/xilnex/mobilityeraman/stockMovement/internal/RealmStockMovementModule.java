/*
 * Declares a Realm library module limited to StockMovement and StockBatch, so a realm opened with
 * it holds only those two classes.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.internal;

import com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, classes = {StockMovement.class, StockBatch.class})
public class RealmStockMovementModule {
}
