/*
 * Opens its own store for each call, finds the session, and sums the expected and received
 * quantities of the batches that match. It then refuses the new quantity when that would pass the
 * expected total, unless exceeding is allowed. The store is closed in a finally block on every
 * path.
 */
package app.receiving.validation;

import android.text.TextUtils;

import app.core.inventory.stock.model.ItemType;
import app.core.result.AddItemResult;
import app.core.settings.Settings;
import receiving.session.ItemSearch;
import receiving.session.ReceivingBatch;
import receiving.session.ReceivingSession;

/**
 * Checks that a quantity of an item may still be received into a session: what its batches of
 * that item (and serial, matrix variant or batch number, when given) expect, less what they hold.
 */
public class ItemValidator {

    public AddItemResult validate(Settings settings, String sessionKey, ItemType itemType, String itemCode, String batchNo,
                                  String uomName, String matrixBarcode, String serialNo, Double quantity, Double uomFactor,
                                  boolean allowExceed) {
        ItemSearch store = new ItemSearch(settings);
        try {
            ReceivingSession session = store.findSession(sessionKey);
            double expected = 0;
            double received = 0;
            for (ReceivingBatch batch : session.getOrCreateItemsList()) {
                // matches is case-insensitive and false for a null wanted value, so a null
                // itemCode matches no batch and expected stays 0. Serial and variant are compared
                // only for their item types. A batch number is compared only when one is given and
                // the batch is batched.
                if (matches(itemCode, batch.getItemCode())
                        && (itemType != ItemType.SERIAL || matches(serialNo, batch.getSerialNumber()))
                        && (itemType != ItemType.MATRIX || matches(matrixBarcode, batch.getMatrixCode()))
                        && (TextUtils.isEmpty(batchNo) || !batch.isBatched() || matches(batchNo, batch.getBatchNo()))) {
                    expected += batch.getExpectedQuantity();
                    // Received counts are scaled by each batch's unit quantity; expected
                    // quantities are added as they are.
                    received += batch.getReceivedQuantity() * batch.getUnitQuantity();
                }
            }
            // A null quantity counts as 0, and a null or non-positive factor as 1. For example,
            // quantity 2 with factor 6 adds 12.
            double adding = (quantity == null ? 0 : quantity) * (uomFactor == null || uomFactor <= 0 ? 1 : uomFactor);
            // With expected 10 and received 8, adding 2 gives 10 and passes, while adding 3 gives
            // 11 and fails.
            if (!allowExceed && received + adding > expected) {
                return AddItemResult.error(String.format("Item '%s' will exceed the expected quantity", itemCode));
            }
            return AddItemResult.success();
        } finally {
            store.close();
        }
    }

    private static boolean matches(String wanted, String value) {
        return wanted != null && wanted.equalsIgnoreCase(value);
    }
}
