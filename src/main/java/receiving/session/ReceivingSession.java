package receiving.session;

import android.text.TextUtils;

import app.core.result.AddItemResult;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.core.inventory.stock.model.ItemType;
import model.ReceivingLine;
import model.ReceivingLineSource;
import app.inventory.cache.PackageItem;
import util.DateUtils;
import app.core.util.LogHelper;

import io.realm.Case;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * State is reached through two layers: the short-named methods at the end of the class each read
 * or write one field, and most named getters and setters forward to them. Apart from the
 * constructor and recalculateTotals, header fields change only through these setters.
 */
public class ReceivingSession implements RealmModel {

    static {
        LogHelper.tag("ReceivingSession");
    }

    /**
     * Joins the session to its ReceivingItem rows: queryItems selects items whose sessionUid
     * equals this value, and the constructor and the new batches made in addLine and addLineItem
     * are built with it.
     */
    private String sessionUid;
    private long rowId;
    /**
     * getStatusName maps 2, 3 and 4 to names and every other value, including 0, to NEW.
     */
    private int status;
    /**
     * getTypeName names 1, 2 and 3; any other value reads as Unknown.
     */
    private int type;
    private int lineCount;
    private int version;
    private String externalId;
    private String code;
    private String currency;
    private double weight;
    private double volume;
    /**
     * recalculateTotals sets adjustment, handlingFee and freight back to 0 on every run, so values
     * set through their setters last only until the next recalculation.
     */
    private Double adjustment;
    private Double handlingFee;

    /**
     * All of these totals are overwritten by recalculateTotals; discount and discountValue receive
     * the same amount, as do subtotal and totalValue.
     */
    private Double discount;
    private Double freight;
    private Double totalValue;
    private Double netWeight;
    private Double tax;
    private Double subtotal;
    private Double grandTotal;
    private Double discountValue;

    private Date startDate;
    private Date scheduledDate;
    private Date expectedDate;
    private Date shipDate;
    private Date receivedOn;

    private String routeCode;

    /**
     * Read by recalculateTotals; a value of 0 or below adds no tax.
     */
    private double taxPercent; // In percentage
    /**
     * Header discount applied to the pre-tax line total in recalculateTotals; 0 or below leaves
     * the total undiscounted.
     */
    private double discountPercent; // In percentage

    private String comment;
    private String deliveryNote;
    private String transferNote;
    private String locationCode;
    private String supplierCode;
    private String reference;
    private String receiverName;
    private String contactName;

    private Long sourceId;
    private Long batchId;

    private Date closeDate;
    /**
     * Starts false in the non-deprecated constructor and changes only through n1 or setClosedCopy.
     */
    private boolean closed;
    private String notes;

    /**
     * Held as plain values through the Copy accessors; the add methods in this class track pending
     * and received quantity per batch and do not update these two.
     */
    private double pendingQuantity;
    private double receivedQuantity;
    private Date cancelledDate;
    /**
     * Read and written through isOverReceiveAllowedCopy and setOverReceiveAllowedCopy; the
     * quantity checks in this class read overReceiveAllowed instead.
     */
    private boolean overReceiveAllowed2;

    /**
     * Holds the stash items that validateQuantity adds to received quantities; delete removes it
     * together with those stash items.
     */
    private Warehouse warehouse;
    private RealmList<ReceivingDocumentLine> attachments;
    /**
     * Expected batches of this session; addLine and addLineItem keep the batches that took
     * quantity, and any newly created batch, at the front of this list.
     */
    private RealmList<ReceivingBatch> items;

    /**
     * When true, validateQuantity skips the expected-quantity limits for normal, prepack, postpack
     * and matrix lines and for unlisted serials, and the add methods use batches with nothing
     * pending and may create new batches. Both constructors set it true.
     */
    private boolean overReceiveAllowed;

    /**
     * A non-null value makes isVendorFixed return true.
     */
    private Long supplierId;
    private String supplierName;
    private String carrierName;
    private String sourceIds;
    private String invoiceNo;

    /**
     * Leaves the warehouse and both lists null; getOrCreateItemsList and getOrCreateAttachments
     * create the lists on first use, while the warehouse stays null until R sets one.
     */
    @Deprecated
    public ReceivingSession() {
        overReceiveAllowed = true;
    }

    /**
     * Builds a complete session for the given uid: an own warehouse, empty batch and attachment
     * lists, closed false and every monetary total set to 0.
     */
    public ReceivingSession(String sessionUid) {
        overReceiveAllowed = true;
        this.c(sessionUid);
        // The warehouse gets a fresh random UUID as its own id and is tied to this session by
        // sessionUid.
        this.R(new Warehouse(UUID.randomUUID().toString(), sessionUid));
        this.k0(new RealmList<ReceivingBatch>());
        this.j0(new RealmList<ReceivingDocumentLine>());

        this.n1(false);
        this.c0(0d);

        // Totals start at 0 rather than null, so getters such as getGrandTotal, getTax and
        // getSubtotal return 0 on a new session before any recalculation.
        this.h1(0d);
        this.Z0(0d);
        this.T0(0d);
        this.m1(0d);
        this.c1(0d);
        this.N(0d);
        this.O0(0d);
        this.X0(0d);
        this.L0(0d);
        this.T(0d);
    }

    /**
     * Finds all ReceivingItem rows in the session's Realm that carry this sessionUid, whether or
     * not a batch lists them; needs the session to be managed so that a Realm can be found.
     */
    private RealmResults<ReceivingItem> queryItems() {
        RealmQuery<ReceivingItem> query = RealmObject.getRealm(this).where(ReceivingItem.class);
        query.equalTo("sessionUid", getSessionUidCopy());
        return query.findAll();
    }

    /**
     * Checks whether a line may be received, without changing anything: it returns the first error
     * found or success. Limits apply only when overReceiveAllowed is false, except for serial
     * numbers, which are refused when already received or stashed in every case. exceedPct raises
     * each batch's expectation by that percentage, and rounding 1 or 2 rounds each batch's
     * allowance up or down. Batch-tracked lines must also match the expiry already recorded for
     * their batch number.
     */
    public AddItemResult validateQuantity(ReceivingLine itemLine, Double exceedPct, Double rounding) {
        // Batches of this item regardless of matrix barcode or serial number; each branch below
        // narrows them as it needs.
        final RealmQuery<ReceivingBatch> query = getOrCreateItemsList().where();
        query.equalTo("itemId", itemLine.getItemId());
        RealmResults<ReceivingBatch> batches = query.findAll();

        // Only the returns inside the switch end early; any branch that breaks goes on to the
        // batch-expiry check after the switch.
        switch (itemLine.getItemType()) {
            case BUNDLE:
                return AddItemResult.error("'Bundle' type is not supported at this moment");

            case SERVICE:
            case WEIGHTED:
            case VOUCHER:
            case UNKNOWN:
                return AddItemResult.error("Unsupported item type");

            case POSTPACK:
            case PREPACK:
            case NORMAL:
                // With over-receiving allowed, these types skip every expected-quantity check and
                // go straight to the batch-expiry check.
                if (!overReceiveAllowed) {
                    // A positive exceed percentage selects the allowance path; null, 0 or a
                    // negative value uses the plain expected sum below.
                    if (exceedPct != null && exceedPct > (double) 0) {
                        double qtyExpected = 0;
                        for (ReceivingBatch b : batches) {
                            if (b.getExpectedQuantity() > (double) 0) {
                                // Each batch's expected quantity is turned into units by dividing
                                // by its unit quantity (1 when that is 0 or less), then raised by
                                // the percentage: expected 24, unit quantity 12 and exceedPct 10
                                // give 24 / 12 = 2, then 2 × 110 / 100 = 2.2.
                                double calculatedQtyExpected = b.getExpectedQuantity() / (b.getUnitQuantity() > 0 ? b.getUnitQuantity() : 1);
                                calculatedQtyExpected = calculatedQtyExpected * ((100L + exceedPct) / 100.0);
                                // Rounding 1 rounds each batch's allowance up to a whole number, 2
                                // rounds it down, and null or any other value keeps the fraction;
                                // from 2.2 that gives 3, 2 or 2.2.
                                if (rounding != null && 1L == rounding) {
                                    calculatedQtyExpected = new BigDecimal(calculatedQtyExpected).setScale(0, RoundingMode.UP).doubleValue();
                                } else if (rounding != null && 2L == rounding) {
                                    calculatedQtyExpected = new BigDecimal(calculatedQtyExpected).setScale(0, RoundingMode.DOWN).doubleValue();
                                }
                                // Batches with no positive expected quantity add nothing, so an
                                // item whose batches all expect 0 ends with qtyExpected 0.
                                qtyExpected += calculatedQtyExpected;
                            }
                        }

                        //check "if not listed"
                        if (qtyExpected == 0) {
                            // Reached when no batch of the item had a positive expected quantity,
                            // including when the item has no batches at all.
                            return AddItemResult.error(String.format("Unable to receive item '%s' as it is not listed", itemLine.getItemCode()));
                        }

                        // Stash quantity of this item counts as already taken, whatever its matrix
                        // barcode or serial number.
                        RealmQuery<StashItem> qStash = this.getWarehouseCopy().getStashItems().where();
                        qStash.equalTo("itemId", itemLine.getItemId());
                        double qtyStash = qStash.sum("quantity").doubleValue();

                        // Received quantity is the sum of item quantities across all of this
                        // item's batches.
                        double qtReceived = 0;
                        for (ReceivingBatch b : batches) {
                            for (ReceivingItem ri : b.getItems()) {
                                qtReceived += ri.getQuantity();
                            }
                        }

                        // Rejects when the new quantity would push the total over the allowance:
                        // allowance 3, received 2, stash 0 and a line of 2 give 4 > 3; a line of 1
                        // gives exactly 3 and passes.
                        if (qtReceived + qtyStash + itemLine.getQuantity() > qtyExpected) {
                            String msg = String.format("Item '%s' will exceed the expected quantity", itemLine.getItemCode());
                            if (qtyStash > (double) 0) {
                                msg += "\n\n[" + qtyStash + " item(s) in stash]";
                            }
                            return AddItemResult.error(msg);
                        }

                        // Leaves the switch so that the plain check below does not run as well.
                        break;
                    }
                    // Without an allowance the limit is the raw sum of expectedQuantity, with no
                    // division by unit quantity and no rounding.
                    double qtyExpected = batches.sum("expectedQuantity").doubleValue();

                    //check "if not listed"
                    if (qtyExpected == 0) {
                        return AddItemResult.error(String.format("Unable to receive item '%s' as it is not listed", itemLine.getItemCode()));
                    }

                    RealmQuery<StashItem> qStash = this.getWarehouseCopy().getStashItems().where();
                    qStash.equalTo("itemId", itemLine.getItemId());
                    double qtyStash = qStash.sum("quantity").doubleValue();

                    double qtReceived = 0;
                    for (ReceivingBatch b : batches) {
                        for (ReceivingItem ri : b.getItems()) {
                            qtReceived += ri.getQuantity();
                        }
                    }

                    if (qtReceived + qtyStash + itemLine.getQuantity() > qtyExpected) {
                        String msg = String.format("Item '%s' will exceed the expected quantity", itemLine.getItemCode());
                        if (qtyStash > (double) 0) {
                            msg += "\n\n[" + qtyStash + " item(s) in stash]";
                        }
                        return AddItemResult.error(msg);
                    }
                }
                break;
            case MATRIX:
                if (!overReceiveAllowed) {

                    // Only batches whose matrix barcode equals the line's, compared with case; the
                    // stash lookups below ignore case.
                    RealmQuery<ReceivingBatch> q = batches.where();
                    q.equalTo("matrixBarcode", itemLine.getMatrixBarcode());

                    RealmResults<ReceivingBatch> matrixBatches = q.findAll();

                    //check "if not listed"
                    if (matrixBatches.size() == 0) {
                        return AddItemResult.error(String.format("Unable to receive matrix item with barcode: '%s' (%s | %s) as it is not listed", itemLine.getItemCode(), itemLine.getMatrixName(), itemLine.getMatrixDescription()));
                    }

                    // The allowance here totals only the batches with this matrix barcode, as does
                    // the received quantity.
                    if (exceedPct != null && exceedPct > (double) 0) {
                        // The allowance is computed as in the normal branch; an empty batch set
                        // was already refused above, and matching batches that all expect 0 give
                        // an allowance of 0, so any positive line exceeds it.
                        double qtyExpected = 0;
                        for (ReceivingBatch b : matrixBatches) {
                            if (b.getExpectedQuantity() > (double) 0) {
                                double calculatedQtyExpected = b.getExpectedQuantity() / (b.getUnitQuantity() > 0 ? b.getUnitQuantity() : 1);
                                calculatedQtyExpected = calculatedQtyExpected * ((100L + exceedPct) / 100.0);
                                if (rounding != null && 1L == rounding) {
                                    calculatedQtyExpected = new BigDecimal(calculatedQtyExpected).setScale(0, RoundingMode.UP).doubleValue();
                                } else if (rounding != null && 2L == rounding) {
                                    calculatedQtyExpected = new BigDecimal(calculatedQtyExpected).setScale(0, RoundingMode.DOWN).doubleValue();
                                }
                                qtyExpected += calculatedQtyExpected;
                            }
                        }


                        double qtReceived = 0;
                        for (ReceivingBatch b : matrixBatches) {
                            for (ReceivingItem ri : b.getItems()) {
                                qtReceived += ri.getQuantity();
                            }
                        }

                        // Stash entries must match both the item id and the matrix barcode,
                        // ignoring case.
                        RealmQuery<StashItem> qStash = this.getWarehouseCopy().getStashItems().where();
                        qStash.equalTo("itemId", itemLine.getItemId());
                        qStash.equalTo("matrixBarcode", itemLine.getMatrixBarcode(), Case.INSENSITIVE);
                        double qtyStash = qStash.findAll().sum("quantity").doubleValue();

                        if (qtReceived + qtyStash + itemLine.getQuantity() > qtyExpected) {
                            String msg = String.format("Matrix item with barcode: '%s' (%s | %s) will exceed the expected quantity", itemLine.getMatrixBarcode(), itemLine.getMatrixName(), itemLine.getMatrixDescription());
                            if (qtyStash > (double) 0) {
                                msg += "\n\n[There are '" + qtyStash + "' item(s) in the stash]";
                            }
                            return AddItemResult.error(msg);
                        }
                        break;
                    }

                    // Plain limit: the raw expectedQuantity sum of the matching matrix batches.
                    double qtyExpected = matrixBatches.where().sum("expectedQuantity").doubleValue();

                    double qtReceived = 0;
                    for (ReceivingBatch b : matrixBatches) {
                        for (ReceivingItem ri : b.getItems()) {
                            qtReceived += ri.getQuantity();
                        }
                    }

                    RealmQuery<StashItem> qStash = this.getWarehouseCopy().getStashItems().where();
                    qStash.equalTo("itemId", itemLine.getItemId());
                    qStash.equalTo("matrixBarcode", itemLine.getMatrixBarcode(), Case.INSENSITIVE);
                    double qtyStash = qStash.findAll().sum("quantity").doubleValue();

                    if (qtReceived + qtyStash + itemLine.getQuantity() > qtyExpected) {
                        String msg = String.format("Matrix item with barcode: '%s' (%s | %s) will exceed the expected quantity", itemLine.getMatrixBarcode(), itemLine.getMatrixName(), itemLine.getMatrixDescription());
                        if (qtyStash > (double) 0) {
                            msg += "\n\n[There are '" + qtyStash + "' item(s) in the stash]";
                        }
                        return AddItemResult.error(msg);
                    }
                }
                break;
            // These serial checks run even when over-receiving is allowed; only the last block
            // depends on overReceiveAllowed.
            case SERIAL: {
                //filter by serial number
                final RealmQuery<ReceivingItem> q1 = this.queryItems().where();
                q1.equalTo("serialNumber", itemLine.getSerialNumber(), Case.INSENSITIVE);
                ReceivingItem i = q1.findFirst();
                // queryItems covers every item row of this session, so a serial received under any
                // batch counts; the match ignores case.
                if (null != i) {
                    return AddItemResult.error(String.format("Serial item (S/N: '%s') has already been received", itemLine.getSerialNumber()));
                }

                //check in stash as well
                RealmQuery<StashItem> q2 = this.getWarehouseCopy().getStashItems().where();
                q2.equalTo("serialNumber", itemLine.getSerialNumber(), Case.INSENSITIVE);
                StashItem stashItem = q2.findFirst();

                if (null != stashItem) {
                    return AddItemResult.error(String.format("Serial item (S/N: '%s') has already been received [currently in stash]", itemLine.getSerialNumber()));
                }

                //find the batch with this serial number
                RealmQuery<ReceivingBatch> q3 = batches.where();
                // The serial batch lookup compares with case, unlike the two lookups above.
                q3.equalTo("serialNumber", itemLine.getSerialNumber());
                ReceivingBatch b = q3.findFirst();

                // Only a batch listed for this exact serial limits it here; a serial with no batch
                // of its own goes on to the check below.
                if (null != b) {
                    double stashedQuantity = 0;

                    RealmQuery<StashItem> qSerialStash = this.getWarehouseCopy().getStashItems().where();
                    qSerialStash.equalTo("itemId", itemLine.getItemId());
                    qSerialStash.equalTo("serialNumber", itemLine.getSerialNumber(), Case.INSENSITIVE);
                    StashItem serialStashItem = qSerialStash.findFirst();
                    if (null != serialStashItem) {
                        stashedQuantity = serialStashItem.getQuantity();
                    }

                    // Example: a serial batch expecting 1 with 1 already received refuses a
                    // further 1, as 1 + 0 + 1 > 1.
                    if (b.getReceivedQuantity() + stashedQuantity + itemLine.getQuantity() > b.getExpectedQuantity()) {
                        String msg = String.format("Serial item (with S/N: '%s') has fully received", itemLine.getSerialNumber());
                        if (stashedQuantity > (double) 0) {
                            msg += "\n\n[There are '" + stashedQuantity + "' item(s) in the stash]";
                        }
                        return AddItemResult.error(msg);
                    }
                }

                if (!overReceiveAllowed) {
                    // For serials without their own batch, the limit is the expected quantity of
                    // this item's batches whose serialNumber is null; a batch with an empty serial
                    // string is not counted.
                    double qtyExpected = batches.where().isNull("serialNumber").findAll().sum("expectedQuantity").doubleValue();

                    //check "if not listed"
                    if (qtyExpected == 0) {
                        // This message also appears when every batch of the item carries a serial
                        // number, since the sum above is then 0.
                        return AddItemResult.error(String.format("Unable to receive item '%s' as it is not listed", itemLine.getItemCode()));
                    }

                    RealmResults<ReceivingBatch> serialBatches = batches.where().isNotEmpty("serialNumber").findAll();

                    RealmQuery<StashItem> qStashSerial = this.getWarehouseCopy().getStashItems().where();
                    qStashSerial.equalTo("itemId", itemLine.getItemId());
                    // Each notEqualTo is joined with AND, so stash entries for any listed serial
                    // are left out; with no serial batches the sum covers all stash of this item.
                    for (ReceivingBatch batch : serialBatches) {
                        qStashSerial.notEqualTo("serialNumber", batch.getSerialNumber());
                    }
                    double qtyStash = qStashSerial.sum("quantity").doubleValue();

                    // Received quantity counts this session's items with the item id, again
                    // leaving out the listed serials.
                    RealmQuery<ReceivingItem> qSerial = this.queryItems().where();
                    qSerial.equalTo("itemId", itemLine.getItemId());
                    for (ReceivingBatch batch : serialBatches) {
                        qSerial.notEqualTo("serialNumber", batch.getSerialNumber());
                    }


                    // Example: un-serialised expectation 5, 3 received, 1 in stash and a line of 2
                    // give 6 > 5, so the line is refused.
                    if (qSerial.sum("quantity").doubleValue() + qtyStash + itemLine.getQuantity() > qtyExpected) {
                        String msg = String.format("Serial item ('%s') has fully received", itemLine.getItemCode());
                        if (qtyStash > (double) 0) {
                            msg += "\n\n[There are '" + qtyStash + "' item(s) in the stash]";
                        }
                        return AddItemResult.error(msg);
                    }
                }
                break;
            }
            // Types not named above, such as RECIPE, skip all quantity checks.
            default:
                break;
        }

        // Runs for every type whose branch did not return: one batch number must keep one expiry
        // date across the stash and the received items of the same item and batch outlet.
        if (itemLine.isBatchTracked()) {
            //batch expiry must be consistent for the same batch number
            Date itemLineBatchExpiry = itemLine.getBatchExpiry();
            // Item id, batch number and batch outlet id select the earlier entry; the two text
            // fields match ignoring case.
            RealmQuery<StashItem> qStash = this.getWarehouseCopy().getStashItems().where();
            qStash.equalTo("itemId", itemLine.getItemId());
            qStash.equalTo("batchNumber", itemLine.getBatchNumber(), Case.INSENSITIVE);
            qStash.equalTo("batchOutletId", itemLine.getBatchOutletId(), Case.INSENSITIVE);
            StashItem stashItem = qStash.findFirst();

            if (null != stashItem) {
                // Dates must be equal to the millisecond; the line's expiry must be non-null
                // whenever a matching entry exists, because compareTo is called on it.
                if (itemLineBatchExpiry.compareTo(stashItem.getBatchExpiry()) != 0) {
                    return AddItemResult.error(String.format("Inconsistent batch expiry for item '%s' with batch number '%s'. [attempt '%s'; previously added '%s']", itemLine.getItemCode(), itemLine.getBatchNumber(), DateUtils.formatDate(itemLineBatchExpiry), DateUtils.formatDate(stashItem.getBatchExpiry())));
                }
            }

            RealmQuery<ReceivingItem> qItem = this.queryItems().where();
            qItem.equalTo("itemId", itemLine.getItemId());
            qItem.equalTo("batchNumber", itemLine.getBatchNumber(), Case.INSENSITIVE);
            qItem.equalTo("batchOutletId", itemLine.getBatchOutletId(), Case.INSENSITIVE);
            ReceivingItem rItem = qItem.findFirst();
            if (null != rItem) {
                if (itemLineBatchExpiry.compareTo(rItem.getBatchExpiry()) != 0) {
                    return AddItemResult.error(String.format("Inconsistent batch expiry for item '%s' with batch number '%s'. [attempt '%s'; previously added '%s']", itemLine.getItemCode(), itemLine.getBatchNumber(), DateUtils.formatDate(itemLineBatchExpiry), DateUtils.formatDate(rItem.getBatchExpiry())));
                }
            }
        }

        // Reached when no check refused the line.
        return AddItemResult.success();
    }

    /**
     * Adds to one batch picked by uid instead of spreading across batches; it runs no
     * validateQuantity check, only the pending limits in addToBatch.
     */
    public AddItemResult addToManifestItem(ReceivingLine itemLine, String batchUid, Double exceedPct, String uom,
                                           PackageItem customUom, Double appliedExceedPct, Double vDefaultPackageQuantity, String batchNumber, boolean isAddItem, boolean isSkipLimit) {

        final ReceivingBatch batch = this.findBatchByUid(batchUid);

        // A null uid, or a uid that is not in this session's batch list, gives this error.
        if (null == batch) {
            return AddItemResult.error("Target manifest item not found");
        }

        return addToBatch(itemLine, batch, exceedPct, uom, customUom, appliedExceedPct, vDefaultPackageQuantity, batchNumber, isAddItem, isSkipLimit);
    }

    /**
     * Gatekeeper between the distribution loops and the batch: it checks the batch's pending
     * quantity unless isSkipLimit is set or the batch is unlimited, then lets the batch apply the
     * line through its addLine.
     */
    private AddItemResult addToBatch(ReceivingLine itemLine, ReceivingBatch b, Double exceedPct, String uom,
                                     PackageItem customUom, Double appliedExceedPct, Double vDefaultPackageQuantity, String batchNumber,
                                     boolean isAddItem, boolean isSkipLimit) {
        // A detached batch is refused with an exception rather than an error result.
        if (!RealmObject.isManaged(b)) {
            throw new IllegalStateException("Managed object is required");
        }

        // A zero quantity succeeds without touching the batch, so the distribution loops may hand
        // a batch 0.
        if (itemLine.getQuantity() == 0) {
            return AddItemResult.success();
        }

        // Pending 5 refuses a line of 6 with the exceed message, and pending 0 refuses any line
        // with the fully received message.
        double qtReceivable = b.getPendingQuantity();
        if (!isSkipLimit && (qtReceivable <= (double) 0) && !b.isUnlimited()) {
            return AddItemResult.error("Item has been fully received");
        }

        if (!isSkipLimit && itemLine.getQuantity() > qtReceivable && !b.isUnlimited()) {
            return AddItemResult.error("Quantity to add exceed its pending receive quantity");
        }

        // The batch applies the line itself, with the UOM, package and exceed arguments passed
        // through unchanged.
        return b.addLine(itemLine, exceedPct, uom, customUom, appliedExceedPct, vDefaultPackageQuantity, batchNumber, isAddItem, isSkipLimit);
    }

    /**
     * Validates the line, then spreads its quantity over batches in two phases and returns the
     * first failure or a combined result. Phase one serves matrix and serial lines from batches
     * listed for their barcode or serial; phase two uses the item's plain batches matched by UOM
     * or package. Batches that took a share move to the front of the list. Any leftover either
     * creates a new front batch that receives it, or is refused.
     */
    public AddItemResult addLine(ReceivingLine itemLine, Double exceedPct, String uom, PackageItem customUom,
                                 Double appliedExceedPct, Double vDefaultPackageQuantity, String batchNumber, boolean isAddItems, boolean isSkipLimit,
                                 Double qtyExceedLimit, Double vRoundingMode) {
        // Validation uses qtyExceedLimit and vRoundingMode; exceedPct and appliedExceedPct are
        // only passed on to the batches.
        AddItemResult validation = validateQuantity(itemLine, qtyExceedLimit, vRoundingMode);
        if (!validation.isSuccess()) {
            return validation;
        }

        // A zero line that passed validation is accepted without touching any batch.
        if (itemLine.getQuantity() == 0) {
            return AddItemResult.success();
        }

        // Uids of batches that accepted a share, in the order they were filled; used below to
        // reorder the list.
        List<String> usedBatches = new ArrayList<>();
        // set once any matched batch accepts an unlimited quantity
        boolean lastAvailableBatchCanReceiveMoreQty = false;
        // Each step replaces itemLineRest with a new line carrying the quantity still to be
        // placed; the incoming itemLine keeps its full quantity and is used later for
        // inputQuantity and batch info.
        ReceivingLine itemLineRest = itemLine;

        // Phase one, for matrix and serial lines only: fill batches listed for this exact matrix
        // barcode or serial number before the plain batches of the item.
        if ((ItemType.MATRIX == itemLine.getItemType() || ItemType.SERIAL == itemLine.getItemType())) {
            final RealmQuery<ReceivingBatch> query1 = getOrCreateItemsList().where();
            query1.equalTo("itemId", itemLine.getItemId());

            if (ItemType.MATRIX == itemLine.getItemType()) {
                // A matrix line needs a batch with its barcode and no serial; a serial line needs
                // a batch with its serial and no barcode. Both comparisons ignore case.
                query1.equalTo("matrixBarcode", itemLine.getMatrixBarcode(), Case.INSENSITIVE);
            } else {
                query1.beginGroup();
                query1.isNull("matrixBarcode");
                query1.or();
                query1.isEmpty("matrixBarcode");
                query1.endGroup();
            }
            if (ItemType.SERIAL == itemLine.getItemType()) {
                query1.equalTo("serialNumber", itemLine.getSerialNumber(), Case.INSENSITIVE);
            } else {
                query1.beginGroup();
                query1.isNull("serialNumber");
                query1.or();
                query1.isEmpty("serialNumber");
                query1.endGroup();
            }
            RealmResults<ReceivingBatch> batches1 = query1.findAll();

            for (int i = 0; i < batches1.size(); i++) {
                ReceivingBatch batch = batches1.get(i);
                // Records whether any matched batch is unlimited, even one whose turn is skipped;
                // this alone stops a new batch from being created at the end.
                lastAvailableBatchCanReceiveMoreQty = lastAvailableBatchCanReceiveMoreQty || batch.isUnlimited();

                //skip if fully received; not allow over receive and quantity limit is not set
                if (!(batch.getPendingQuantity() <= (double) 0) || overReceiveAllowed || (qtyExceedLimit != null && !(qtyExceedLimit <= (double) 0)) || batch.isUnlimited()) {
                    double qtyAbleToReceive = batch.getPendingQuantity();
                    // The share is the smaller of pending and remaining: pending 3 with 5
                    // remaining gives 3, leaving 2 for the next batch.
                    qtyAbleToReceive = Math.min(qtyAbleToReceive, itemLineRest.getQuantity());
                    // With isSkipLimit, the first matched batch is handed the whole remainder,
                    // whatever its pending quantity.
                    if (isSkipLimit) {
                        qtyAbleToReceive = itemLineRest.getQuantity();
                    }
                    final ReceivingLine newItemLine = new ReceivingLine(itemLineRest, itemLineRest, qtyAbleToReceive);

                    // Phase one passes no custom package, so quantities are handed on as given,
                    // without package conversion.
                    AddItemResult updateResult = this.addToBatch(newItemLine, batch, exceedPct, uom, null, appliedExceedPct, vDefaultPackageQuantity, batchNumber, isAddItems, isSkipLimit);
                    // The first refusal ends the whole call with that batch's result; later
                    // batches are not tried.
                    if (!updateResult.isSuccess()) {

                        return updateResult;
                    }

                    if (updateResult.isSuccess()) {
                        usedBatches.add(batches1.get(i).getUid());
                    }
                    // The remaining quantity drops by the share handed to this batch.
                    itemLineRest = new ReceivingLine(itemLineRest, itemLineRest, itemLineRest.getQuantity() - qtyAbleToReceive);
                }
            }
        }

        //first get batches with matching UOM
        final RealmQuery<ReceivingBatch> query = getOrCreateItemsList().where();
        // Phase two, for every type including leftovers of phase one: batches of the item with
        // neither a matrix barcode nor a serial number.
        query.equalTo("itemId", itemLineRest.getItemId());
        query.beginGroup();
        query.isEmpty("matrixBarcode");
        query.or();
        query.isNull("matrixBarcode");
        query.endGroup();
        query.beginGroup();
        query.isEmpty("serialNumber");
        query.or();
        query.isNull("serialNumber");
        query.endGroup();

        //query by specific package
        if (isAddItems) {
            // A normal item with a chosen package matches batches with that package's UOM,
            // ignoring case, and the same package id.
            if (ItemType.NORMAL == itemLineRest.getItemType() && customUom != null) {
                query.beginGroup();
                query.equalTo("uom", customUom.getUom(), Case.INSENSITIVE);
                query.and();
                query.equalTo("packageId", customUom.getPackageId());
                query.endGroup();
            } else if (customUom == null && !TextUtils.isEmpty(uom)) {
                query.beginGroup();
                query.equalTo("uom", uom, Case.INSENSITIVE);
                query.and();
                query.beginGroup();
                query.isNull("packageId");
                query.or();
                query.lessThan("packageId", 1);
                query.endGroup();
                query.endGroup();
            } else {
                query.beginGroup();
                query.beginGroup();
                query.isNull("uom");
                query.or();
                query.isEmpty("uom");
                query.or();
                query.equalTo("uom", "EACH", Case.INSENSITIVE);
                query.endGroup();
                query.and();
                query.beginGroup();
                query.lessThan("packageId", 1);
                query.or();
                query.isNull("packageId");
                query.endGroup();
                query.endGroup();
            }
        } else {
            // When isAddItems is false, only the UOM filters, with a blank UOM treated like EACH,
            // and package ids are not checked.
            if (!TextUtils.isEmpty(uom)) {
                query.equalTo("uom", uom, Case.INSENSITIVE);
            } else {
                query.beginGroup();
                query.isNull("uom");
                query.or();
                query.isEmpty("uom");
                query.or();
                query.equalTo("uom", "EACH", Case.INSENSITIVE);
                query.endGroup();
            }
        }

        // Largest expected quantity first, so bigger batches are filled before smaller ones.
        final RealmResults<ReceivingBatch> batches = query.findAll().sort("expectedQuantity", Sort.DESCENDING);
        for (int i = 0; i < batches.size(); i++) {
            ReceivingBatch batch = batches.get(i);
            lastAvailableBatchCanReceiveMoreQty = lastAvailableBatchCanReceiveMoreQty || batch.isUnlimited();

            //skip if fully received; not allow over receive and quantity limit is not set
            if (!(batch.getPendingQuantity() <= (double) 0) || overReceiveAllowed || (qtyExceedLimit != null && !(qtyExceedLimit <= (double) 0)) || batch.isUnlimited()) {
                double qtyAbleToReceive = batch.getPendingQuantity();
                // With a package, pending is converted into packages: pending 24 with 12 units per
                // package allows 2; a unit quantity of 0 or below leaves pending unconverted.
                if (ItemType.NORMAL == itemLineRest.getItemType() && customUom != null) {
                    final double unitQty = customUom.getUnitQuantity();
                    if (unitQty > (double) 0) {
                        qtyAbleToReceive = qtyAbleToReceive / unitQty;
                    }
                }
                // An unlimited batch takes everything that is left, so the batches after it
                // receive 0.
                if (batch.isUnlimited()) {
                    qtyAbleToReceive = itemLineRest.getQuantity();
                } else {
                    qtyAbleToReceive = Math.min(qtyAbleToReceive, itemLineRest.getQuantity());
                }
                // isSkipLimit overrides both cases and hands the first candidate batch the whole
                // remainder.
                if (isSkipLimit) {
                    qtyAbleToReceive = itemLineRest.getQuantity();
                }
                final ReceivingLine newItemLine = new ReceivingLine(itemLineRest, itemLineRest, qtyAbleToReceive);

                // Unlike phase one, the custom package is passed on to the batch here.
                AddItemResult updateResult = this.addToBatch(newItemLine, batch, exceedPct, uom, customUom, appliedExceedPct, vDefaultPackageQuantity, batchNumber, isAddItems, isSkipLimit);

                if (!updateResult.isSuccess()) {
                    return updateResult;
                }

                if (updateResult.isSuccess()) {
                    usedBatches.add(batches.get(i).getUid());
                }
                itemLineRest = new ReceivingLine(itemLineRest, itemLineRest, itemLineRest.getQuantity() - qtyAbleToReceive);
            }
        }

        // Captured by the anonymous ReceivingLineSource below, which needs a variable that is
        // never reassigned.
        final ReceivingLine remaining = itemLineRest;

        //move the batches that took quantity to the top of the list
        for (String uid : usedBatches) {
            for (int i = 0; i < getOrCreateItemsList().size(); i++) {
                if (uid.equalsIgnoreCase(getOrCreateItemsList().get(i).getUid())) {
                    getOrCreateItemsList().move(i, 0);
                    break;
                }
            }
        }

        //at this point, it means we cannot find a suitable batch
        if (!(remaining.getQuantity() == 0) && !lastAvailableBatchCanReceiveMoreQty && (overReceiveAllowed || (qtyExceedLimit != null && qtyExceedLimit > (double) 0))) {
            // copyToRealm makes the new batch managed in the session's Realm, as addToBatch
            // requires; the anonymous source exposes the leftover line's identifying fields.
            ReceivingBatch b = RealmObject.getRealm(this).copyToRealm(new ReceivingBatch(this.getSessionUidCopy(), new ReceivingLineSource() {
                @Override
                public long getItemId() {
                    return remaining.getItemId();
                }

                @Override
                public boolean isBatchTracked() {
                    return remaining.isBatchTracked();
                }

                @Override
                public ItemType getItemType() {
                    return remaining.getItemType();
                }

                @Override
                public String getItemName() {
                    return remaining.getItemName();
                }

                @Override
                public String getItemCode() {
                    return remaining.getItemCode();
                }

                @Override
                public String getDescription() {
                    return remaining.getDescription();
                }

                @Override
                public String getRemarks() {
                    return remaining.getRemarks();
                }
            }));
            // Stores the id of each item type listed here and 0 for any other type.
            b.setItemType(ItemType.NORMAL == remaining.getItemType() ? ItemType.NORMAL.getId() :
                    ItemType.MATRIX == remaining.getItemType() ? ItemType.MATRIX.getId() :
                            ItemType.SERIAL == remaining.getItemType() ? ItemType.SERIAL.getId() :
                                    ItemType.BUNDLE == remaining.getItemType() ? ItemType.BUNDLE.getId() :
                                            ItemType.POSTPACK == remaining.getItemType() ? ItemType.POSTPACK.getId() :
                                                    ItemType.PREPACK == remaining.getItemType() ? ItemType.PREPACK.getId() :
                                                            ItemType.SERVICE == remaining.getItemType() ? ItemType.SERVICE.getId() :
                                                                    ItemType.WEIGHTED == remaining.getItemType() ? ItemType.WEIGHTED.getId() :
                                                                            ItemType.VOUCHER == remaining.getItemType() ? ItemType.VOUCHER.getId() :
                                                                                    ItemType.RECIPE == remaining.getItemType() ? ItemType.RECIPE.getId()
                                                                                            : 0);

            // The package's unit quantity is kept only when positive, otherwise 1.
            if (customUom != null) {
                b.setPackageId(customUom.getPackageId());
                b.setUom(customUom.getUom());
                b.setUnitQuantity(!(customUom.getUnitQuantity() <= 0) ? customUom.getUnitQuantity() : 1);
                // inputQuantity is the full quantity of the incoming line, not only the leftover
                // placed in this batch.
                b.setInputQuantity(itemLine.getQuantity());

            } else if (!TextUtils.isEmpty(uom)) {
                b.setUom(uom);
                b.setUnitQuantity(1);
                b.setInputQuantity(itemLine.getQuantity());
            }

            if (remaining.isBatchTracked()) {
                // Batch information comes from the original line, matrix information from the
                // leftover line.
                b.setBatchInfo(itemLine);
            }

            if (ItemType.MATRIX == remaining.getItemType()) {
                b.setMatrixInfo(remaining);
            }

            // Inserted at the front, in line with the reorder above.
            getOrCreateItemsList().add(0, b);

            // The leftover then passes through the same pending checks as any other batch.
            return this.addToBatch(remaining, b, exceedPct, uom, customUom, appliedExceedPct, vDefaultPackageQuantity, batchNumber, isAddItems, isSkipLimit);
        }

        // Quantity that no batch could take, and that may not create a new batch, is refused; this
        // comes after earlier batches in the call were already handed their shares.
        if (!(remaining.getQuantity() == 0)) {
            return AddItemResult.error("Quantity to add exceed its pending receive quantity");
        }
        return AddItemResult.success();
    }

    /**
     * Follows the same two-phase distribution, reorder and new-batch rules as addLine. It differs
     * in narrowing phase two to the line's batch number and in handing each share to
     * addToBatchItem, which calls the batch's addLineItem instead of addLine.
     */
    public AddItemResult addLineItem(ReceivingLine itemLine, Double exceedPct, String uom, PackageItem customUom,
                                     Double appliedExceedPct, Double vDefaultPackageQuantity, String batchNumber, boolean isAddItems, boolean isSkipLimit,
                                     Double qtyExceedLimit, Double vRoundingMode) {
        AddItemResult validation = validateQuantity(itemLine, qtyExceedLimit, vRoundingMode);
        if (!validation.isSuccess()) {
            return validation;
        }

        if (itemLine.getQuantity() == 0) {
            return AddItemResult.success();
        }

        List<String> usedBatches = new ArrayList<>();
        // set once any matched batch accepts an unlimited quantity
        boolean lastAvailableBatchCanReceiveMoreQty = false;
        ReceivingLine itemLineRest = itemLine;

        if ((ItemType.MATRIX == itemLine.getItemType() || ItemType.SERIAL == itemLine.getItemType())) {
            final RealmQuery<ReceivingBatch> query1 = getOrCreateItemsList().where();
            query1.equalTo("itemId", itemLine.getItemId());

            if (ItemType.MATRIX == itemLine.getItemType()) {
                query1.equalTo("matrixBarcode", itemLine.getMatrixBarcode(), Case.INSENSITIVE);
            } else {
                query1.beginGroup();
                query1.isNull("matrixBarcode");
                query1.or();
                query1.isEmpty("matrixBarcode");
                query1.endGroup();
            }
            if (ItemType.SERIAL == itemLine.getItemType()) {
                query1.equalTo("serialNumber", itemLine.getSerialNumber(), Case.INSENSITIVE);
            } else {
                query1.beginGroup();
                query1.isNull("serialNumber");
                query1.or();
                query1.isEmpty("serialNumber");
                query1.endGroup();
            }
            RealmResults<ReceivingBatch> batches1 = query1.findAll();

            for (int i = 0; i < batches1.size(); i++) {
                ReceivingBatch batch = batches1.get(i);
                lastAvailableBatchCanReceiveMoreQty = lastAvailableBatchCanReceiveMoreQty || batch.isUnlimited();

                //skip if fully received; not allow over receive and quantity limit is not set
                if (!(batch.getPendingQuantity() <= (double) 0) || overReceiveAllowed || (qtyExceedLimit != null && !(qtyExceedLimit <= (double) 0)) || batch.isUnlimited()) {
                    double qtyAbleToReceive = batch.getPendingQuantity();
                    qtyAbleToReceive = Math.min(qtyAbleToReceive, itemLineRest.getQuantity());
                    if (isSkipLimit) {
                        qtyAbleToReceive = itemLineRest.getQuantity();
                    }
                    final ReceivingLine newItemLine = new ReceivingLine(itemLineRest, itemLineRest, qtyAbleToReceive);

                    // Phase one goes through addToBatchItem here, again without a custom package.
                    AddItemResult updateResult = this.addToBatchItem(newItemLine, batch, exceedPct, uom, null, appliedExceedPct, vDefaultPackageQuantity, batchNumber, isAddItems, isSkipLimit);
                    if (!updateResult.isSuccess()) {

                        return updateResult;
                    }

                    if (updateResult.isSuccess()) {
                        usedBatches.add(batches1.get(i).getUid());
                    }
                    itemLineRest = new ReceivingLine(itemLineRest, itemLineRest, itemLineRest.getQuantity() - qtyAbleToReceive);
                }
            }
        }

        //first get batches with matching UOM
        final RealmQuery<ReceivingBatch> query = getOrCreateItemsList().where();
        query.equalTo("itemId", itemLineRest.getItemId());
        query.beginGroup();
        query.isEmpty("matrixBarcode");
        query.or();
        query.isNull("matrixBarcode");
        query.endGroup();
        query.beginGroup();
        query.isEmpty("serialNumber");
        query.or();
        query.isNull("serialNumber");
        query.endGroup();

        //query by specific package
        if (isAddItems) {
            if (ItemType.NORMAL == itemLineRest.getItemType() && customUom != null) {
                query.beginGroup();
                query.equalTo("uom", customUom.getUom(), Case.INSENSITIVE);
                query.and();
                query.equalTo("packageId", customUom.getPackageId());
                query.endGroup();
            } else if (customUom == null && !TextUtils.isEmpty(uom)) {
                query.beginGroup();
                query.equalTo("uom", uom, Case.INSENSITIVE);
                query.and();
                query.beginGroup();
                query.isNull("packageId");
                query.or();
                query.lessThan("packageId", 1);
                query.endGroup();
                query.endGroup();
            } else {
                query.beginGroup();
                query.beginGroup();
                query.isNull("uom");
                query.or();
                query.isEmpty("uom");
                query.or();
                query.equalTo("uom", "EACH", Case.INSENSITIVE);
                query.endGroup();
                query.and();
                query.beginGroup();
                query.lessThan("packageId", 1);
                query.or();
                query.isNull("packageId");
                query.endGroup();
                query.endGroup();
            }
        } else {
            if (!TextUtils.isEmpty(uom)) {
                query.equalTo("uom", uom, Case.INSENSITIVE);
            } else {
                query.beginGroup();
                query.isNull("uom");
                query.or();
                query.isEmpty("uom");
                query.or();
                query.equalTo("uom", "EACH", Case.INSENSITIVE);
                query.endGroup();
            }
        }

        // A batch-tracked line with a batch number fills only batches of that batch number,
        // ignoring case; otherwise the batch number is not checked.
        if (itemLine.isBatchTracked() && !TextUtils.isEmpty(itemLine.getBatchNumber())) {
            query.equalTo("batchNumber", itemLine.getBatchNumber(), Case.INSENSITIVE);
        }

        final RealmResults<ReceivingBatch> batches = query.findAll().sort("expectedQuantity", Sort.DESCENDING);
        for (int i = 0; i < batches.size(); i++) {
            ReceivingBatch batch = batches.get(i);
            lastAvailableBatchCanReceiveMoreQty = lastAvailableBatchCanReceiveMoreQty || batch.isUnlimited();

            //skip if fully received; not allow over receive and quantity limit is not set
            if (!(batch.getPendingQuantity() <= (double) 0) || overReceiveAllowed || (qtyExceedLimit != null && !(qtyExceedLimit <= (double) 0)) || batch.isUnlimited()) {
                double qtyAbleToReceive = batch.getPendingQuantity();
                if (ItemType.NORMAL == itemLineRest.getItemType() && customUom != null) {
                    final double unitQty = customUom.getUnitQuantity();
                    if (unitQty > (double) 0) {
                        qtyAbleToReceive = qtyAbleToReceive / unitQty;
                    }
                }
                if (batch.isUnlimited()) {
                    qtyAbleToReceive = itemLineRest.getQuantity();
                } else {
                    qtyAbleToReceive = Math.min(qtyAbleToReceive, itemLineRest.getQuantity());
                }
                if (isSkipLimit) {
                    qtyAbleToReceive = itemLineRest.getQuantity();
                }
                final ReceivingLine newItemLine = new ReceivingLine(itemLineRest, itemLineRest, qtyAbleToReceive);

                AddItemResult updateResult = this.addToBatchItem(newItemLine, batch, exceedPct, uom, customUom, appliedExceedPct, vDefaultPackageQuantity, batchNumber, isAddItems, isSkipLimit);

                if (!updateResult.isSuccess()) {
                    return updateResult;
                }

                if (updateResult.isSuccess()) {
                    usedBatches.add(batches.get(i).getUid());
                }
                itemLineRest = new ReceivingLine(itemLineRest, itemLineRest, itemLineRest.getQuantity() - qtyAbleToReceive);
            }
        }

        final ReceivingLine remaining = itemLineRest;

        //move the batches that took quantity to the top of the list
        for (String uid : usedBatches) {
            for (int i = 0; i < getOrCreateItemsList().size(); i++) {
                if (uid.equalsIgnoreCase(getOrCreateItemsList().get(i).getUid())) {
                    this.getOrCreateItemsList().move(i, 0);
                    break;
                }
            }
        }

        //at this point, it means we cannot find a suitable batch
        if (!(remaining.getQuantity() == 0) && !lastAvailableBatchCanReceiveMoreQty && (overReceiveAllowed || (qtyExceedLimit != null && qtyExceedLimit > (double) 0))) {
            // Created under the same conditions as in addLine; the leftover then goes through
            // addToBatchItem below.
            ReceivingBatch b = RealmObject.getRealm(this).copyToRealm(new ReceivingBatch(this.getSessionUidCopy(), new ReceivingLineSource() {
                @Override
                public long getItemId() {
                    return remaining.getItemId();
                }

                @Override
                public boolean isBatchTracked() {
                    return remaining.isBatchTracked();
                }

                @Override
                public ItemType getItemType() {
                    return remaining.getItemType();
                }

                @Override
                public String getItemName() {
                    return remaining.getItemName();
                }

                @Override
                public String getItemCode() {
                    return remaining.getItemCode();
                }

                @Override
                public String getDescription() {
                    return remaining.getDescription();
                }

                @Override
                public String getRemarks() {
                    return remaining.getRemarks();
                }
            }));
            b.setItemType(ItemType.NORMAL == remaining.getItemType() ? ItemType.NORMAL.getId() :
                    ItemType.MATRIX == remaining.getItemType() ? ItemType.MATRIX.getId() :
                            ItemType.SERIAL == remaining.getItemType() ? ItemType.SERIAL.getId() :
                                    ItemType.BUNDLE == remaining.getItemType() ? ItemType.BUNDLE.getId() :
                                            ItemType.POSTPACK == remaining.getItemType() ? ItemType.POSTPACK.getId() :
                                                    ItemType.PREPACK == remaining.getItemType() ? ItemType.PREPACK.getId() :
                                                            ItemType.SERVICE == remaining.getItemType() ? ItemType.SERVICE.getId() :
                                                                    ItemType.WEIGHTED == remaining.getItemType() ? ItemType.WEIGHTED.getId() :
                                                                            ItemType.VOUCHER == remaining.getItemType() ? ItemType.VOUCHER.getId() :
                                                                                    ItemType.RECIPE == remaining.getItemType() ? ItemType.RECIPE.getId()
                                                                                            : 0);

            if (customUom != null) {
                b.setPackageId(customUom.getPackageId());
                b.setUom(customUom.getUom());
                b.setUnitQuantity(!(customUom.getUnitQuantity() <= 0) ? customUom.getUnitQuantity() : 1);
                b.setInputQuantity(itemLine.getQuantity());

            } else if (!TextUtils.isEmpty(uom)) {
                b.setUom(uom);
                b.setUnitQuantity(1);
                b.setInputQuantity(itemLine.getQuantity());
            }

            if (remaining.isBatchTracked()) {
                b.setBatchInfo(itemLine);
            }

            if (ItemType.MATRIX == remaining.getItemType()) {
                b.setMatrixInfo(remaining);
            }

            this.getOrCreateItemsList().add(0, b);

            return this.addToBatchItem(remaining, b, exceedPct, uom, customUom, appliedExceedPct, vDefaultPackageQuantity, batchNumber, isAddItems, isSkipLimit);
        }

        if (!(remaining.getQuantity() == 0)) {
            return AddItemResult.error("Quantity to add exceed its pending receive quantity");
        }
        return AddItemResult.success();
    }

    /**
     * Same managed, zero and pending checks as addToBatch, but the batch receives the line through
     * its addLineItem.
     */
    private AddItemResult addToBatchItem(ReceivingLine itemLine, ReceivingBatch b, Double exceedPct, String uom,
                                         PackageItem customUom, Double appliedExceedPct, Double vDefaultPackageQuantity, String batchNumber, boolean isAddItem, boolean isSkipLimit) {
        if (!RealmObject.isManaged(b)) {
            throw new IllegalStateException("Managed object is required");
        }

        if (itemLine.getQuantity() == 0) {
            return AddItemResult.success();
        }

        double qtReceivable = b.getPendingQuantity();
        if (!isSkipLimit && (qtReceivable <= (double) 0) && !b.isUnlimited()) {
            return AddItemResult.error("Item has been fully received");
        }

        if (!isSkipLimit && itemLine.getQuantity() > qtReceivable && !b.isUnlimited()) {
            return AddItemResult.error("Quantity to add exceed its pending receive quantity");
        }

        return b.addLineItem(itemLine, exceedPct, uom, customUom, appliedExceedPct, vDefaultPackageQuantity, batchNumber, isAddItem, isSkipLimit);
    }

    /**
     * Sums expectedQuantity over this item's batches. A null or blank barcode or serial leaves
     * that field unfiltered, while a given one must match with case; with both blank, all batches
     * of the item count, matrix and serial ones included.
     */
    public double getExpectedQuantity(long itemId, String matrixBarcode, String serialNumber) {
        RealmQuery<ReceivingBatch> q = this.getOrCreateItemsList().where();
        q.equalTo("itemId", itemId);
        if (null != matrixBarcode && !TextUtils.isEmpty(matrixBarcode.trim())) {
            q.equalTo("matrixBarcode", matrixBarcode);
        }
        if (null != serialNumber && !TextUtils.isEmpty(serialNumber.trim())) {
            q.equalTo("serialNumber", serialNumber);
        }

        return q.findAll().sum("expectedQuantity").doubleValue();
    }

    /**
     * Filters batches as getExpectedQuantity does, but sums each batch's own received quantity
     * rather than its items.
     */
    public double sumBatchQuantity(long itemId, String matrixBarcode, String serialNumber) {
        RealmQuery<ReceivingBatch> q = this.getOrCreateItemsList().where();
        q.equalTo("itemId", itemId);
        if (null != matrixBarcode && !TextUtils.isEmpty(matrixBarcode.trim())) {
            q.equalTo("matrixBarcode", matrixBarcode);
        }
        if (null != serialNumber && !TextUtils.isEmpty(serialNumber.trim())) {
            q.equalTo("serialNumber", serialNumber);
        }

        RealmResults<ReceivingBatch> batches = q.findAll();
        double quantity = 0;

        for (ReceivingBatch batch : batches) {
            quantity += batch.getReceivedQuantity();
        }

        return quantity;
    }

    /**
     * Adds the raw quantity of every item in every batch, skipping null entries and not
     * multiplying by unit quantity. It reads the list directly, so unlike getOrCreateItemsList it
     * never creates one.
     */
    public double sumItemQuantity() {
        double qtReceived = 0;
        // The raw list from y0 is cast to its element type for the loop.
        for (ReceivingBatch b : (RealmList<ReceivingBatch>) y0()) {
            if (null != b) {
                for (ReceivingItem ri : b.getItems()) {
                    if (null != ri) {
                        qtReceived += ri.getQuantity();
                    }
                }
            }
        }

        return qtReceived;
    }

    /**
     * Sums each item's stored subtotal, with the same null skipping; nothing is recomputed.
     */
    public double sumItemSubtotal() {
        double subtotal = 0;
        for (ReceivingBatch b : (RealmList<ReceivingBatch>) y0()) {
            if (null != b) {
                for (ReceivingItem ri : b.getItems()) {
                    if (null != ri) {
                        subtotal += ri.getSubtotal();
                    }
                }
            }
        }

        return subtotal;
    }

    /**
     * Sums each item's total quantity, as opposed to the getQuantity sum in sumItemQuantity.
     */
    public double sumItemTotal() {
        double total = 0;
        for (ReceivingBatch b : (RealmList<ReceivingBatch>) y0()) {
            if (null != b) {
                for (ReceivingItem ri : b.getItems()) {
                    if (null != ri) {
                        total += ri.getTotalQuantity();
                    }
                }
            }
        }

        return total;
    }

    /**
     * Counts the non-null items across all batches and returns the count as a double.
     */
    public double countLines() {
        double lines = 0;
        for (ReceivingBatch b : (RealmList<ReceivingBatch>) y0()) {
            if (null != b) {
                for (ReceivingItem ri : b.getItems()) {
                    if (null != ri) {
                        lines += 1;
                    }
                }
            }
        }

        return lines;
    }

    // sum of (price less its discount) * quantity over all received items
    public double sumNetAmount() {
        // Example: price 20 with a 25% discount nets 15, and times a total quantity of 4 adds 60;
        // a discount of 0 or below leaves the full price. A null batch list gives 0.
        double amount = 0;
        if (y0() != null) {
            for (ReceivingBatch b : (RealmList<ReceivingBatch>) y0()) {
                for (ReceivingItem ri : b.getItems()) {
                    double discountRate = ri.getDiscountPercent() > 0 ? ri.getDiscountPercent() / 100.0 : 0;
                    double discountAmount = discountRate > 0 ? ri.getPrice() * discountRate : 0;
                    amount += (ri.getPrice() - discountAmount) * ri.getTotalQuantity();
                }
            }
        }

        return amount;
    }

    /**
     * Rebuilds the header totals from every received item: each line is base quantity × discounted
     * price, tax and header discount are percentages of the summed lines, and the grand total
     * combines them. It writes through setters, so a managed session needs a write transaction.
     */
    public void recalculateTotals() {
        // Settings must be present; requireNonNull throws NullPointerException before anything is
        // written.
        Settings settings = Objects.requireNonNull(SettingsProvider.getInstance().getSettings());
        // Decimal places for quantities and prices come from settings, default 0, and are
        // truncated to int, so a stored 2.0 gives two places.
        double lineAmountPrecision = settings.getSetting("receivingQuantityDecimalPoint", 0d);
        double pricePrecision = Objects.requireNonNull(SettingsProvider.getInstance().getSettings())
                .getSetting("receivingPriceDecimalPoint", 0d);

        int qtyDecimalPlaces = (int) lineAmountPrecision;
        int priceDecimalPlaces = (int) pricePrecision;

        //tax value
        double taxPct = getTaxPercent();

        //discount value
        final double discountPct = getDiscountPercent();

        // Starts at zero with the price scale; as BigDecimal multiplication adds scales, the sum
        // can end with more places than the price scale and is not rounded back.
        BigDecimal totalValue =
                new BigDecimal(0.0d)
                        .setScale(priceDecimalPlaces, RoundingMode.HALF_UP);

        BigDecimal totalWeight =
                new BigDecimal(0.0d)
                        .setScale(priceDecimalPlaces, RoundingMode.HALF_UP);

        for (ReceivingBatch batch : getOrCreateItemsList()) {

            for (ReceivingItem item : batch.getItems()) {

                // Quantity in base units: 3 packages of 2 give 6, rounded half up to the quantity
                // decimal places.
                double itemQuantity = item.getQuantity() * item.getUnitQuantity();
                double itemPrice = item.getPrice();
                double itemDiscount = 0d;
                if (item.getDiscountPercent() > 0d) {
                    itemDiscount = item.getDiscountPercent() / 100d;
                }

                BigDecimal itemTotal = new BigDecimal(itemQuantity)
                        .setScale(qtyDecimalPlaces, RoundingMode.HALF_UP);

                BigDecimal itemPriceBigDecimal = new BigDecimal(itemPrice)
                        .setScale(priceDecimalPlaces, RoundingMode.HALF_UP);

                BigDecimal discountBigDecimal = new BigDecimal(0d)
                        .setScale(priceDecimalPlaces, RoundingMode.HALF_UP);

                // Price 10.00 with a 10% discount: 10.00 × 0.1 gives 1.00 off. The factor is built
                // from a double, so the discounted price is rounded to price places again on the
                // next step, leaving 9.00.
                if (itemDiscount > 0d) {
                    discountBigDecimal = itemPriceBigDecimal.multiply(new BigDecimal(itemDiscount));
                }


                itemPriceBigDecimal = itemPriceBigDecimal.subtract(discountBigDecimal).setScale(priceDecimalPlaces, RoundingMode.HALF_UP);

                // Line total 6 × 9.00 = 54.00 joins the running total.
                itemTotal = itemTotal.multiply(itemPriceBigDecimal);
                totalValue = totalValue.add(itemTotal);
            }
        }

        //tax
        BigDecimal totalTax = new BigDecimal(0d);
        totalTax = totalTax.setScale(priceDecimalPlaces, RoundingMode.HALF_UP);
        // Tax percent applies to the pre-tax total: 5% of 54.00 is 2.70, rounded half up to price
        // places; a percent of 0 or below gives 0.
        if (taxPct > 0d) {
            totalTax = totalValue.multiply(new BigDecimal(taxPct / 100d));
        }
        totalTax = totalTax.setScale(priceDecimalPlaces, RoundingMode.HALF_UP);

        //discount
        BigDecimal totalDiscount = new BigDecimal(0d);
        totalDiscount = totalDiscount.setScale(priceDecimalPlaces, RoundingMode.HALF_UP);
        // The header discount percent applies to the same pre-tax total: 10% of 54.00 is 5.40;
        // unlike tax, this product is not rescaled.
        if (discountPct > 0d) {
            totalDiscount = totalValue.multiply(new BigDecimal(discountPct / 100d));
        }


        // Both percentages use the pre-tax total: 54.00 + 2.70 − 5.40 = 51.30.
        BigDecimal grandTotal = totalValue.add(totalTax).subtract(totalDiscount);

        // Each amount is stored under its own name: the line total before tax as subtotal and
        // total value, the header discount as discount, the tax, and the grand total.
        setDiscountCopy(totalDiscount.doubleValue());
        setSubtotalCopy(totalValue.doubleValue());
        setGrandTotalCopy(grandTotal.doubleValue());

        // Update derivatives fields
        setTotalValueCopy(totalValue.doubleValue());
        // Adjustment, handling fee and freight are reset to 0 and play no part in the grand total.
        setAdjustmentCopy(0d);
        setHandlingFeeCopy(0d);
        setDiscountValueCopy(totalDiscount.doubleValue());
        setFreightCopy(0d);
        setTax(totalTax.doubleValue());
    }

    /**
     * Matches the given uids exactly within this session's batches and clears their items. Only
     * batches without a positive remote id are themselves deleted, so batches with a remote id of
     * 1 or more stay, with an empty item list; totals are then recalculated.
     */
    public AddItemResult removeBatches(List<String> batchUids) {
        // An empty list returns success without opening a transaction. Within a write transaction
        // already open on the same Realm, the removal joins it and is committed with it.
        if (batchUids.size() > 0) {
            // Uses the Realm that holds the batch list, which for a managed session is the
            // session's own Realm.
            io.realm.Realm realm = this.getOrCreateItemsList().getRealm();

            // Records whether this call opened the transaction, so that it commits only what it
            // began.
            boolean ownTransaction = !realm.isInTransaction();
            if (ownTransaction) realm.beginTransaction();
            RealmQuery<ReceivingBatch> query = this.getOrCreateItemsList().where();

            for (int i = 0; i < batchUids.size(); i++) {
                // Builds uid = a OR uid = b and so on, without a trailing or after the last uid.
                query.equalTo("uid", batchUids.get(i));
                if (i < batchUids.size() - 1) {
                    query.or();
                }
            }
            RealmResults<ReceivingBatch> batches = query.findAll();
            RealmList<ReceivingBatch> assetsForCreation = new RealmList<>();
            for (ReceivingBatch batch : batches) {
                // A null remote id, or one below 1, selects the batch for deletion.
                if (batch.getRemoteId() == null || batch.getRemoteId() < 1) {
                    assetsForCreation.add(batch);
                }
                // Items of every matched batch are deleted, including batches that are kept.
                if (batch.getItems() != null) {
                    if (batch.getItems().size() > 0) {
                        batch.getItems().deleteAllFromRealm();
                    }
                }
            }

            // Batches are deleted only after the loop over the query results has finished.
            if (assetsForCreation.size() > 0) {
                for (ReceivingBatch entry : assetsForCreation) {
                    RealmObject.deleteFromRealm(entry);
                }
            }

            // Recalculated inside the same transaction, so the new totals are written together
            // with the removal.
            recalculateTotals();
            if (ownTransaction) realm.commitTransaction();
        }

        return AddItemResult.success();
    }

    /**
     * Removes the session and everything it owns inside a write transaction. Children go first:
     * stash items before their warehouse, each batch's items before the batches, and the session
     * last, since its fields can no longer be read after deleteFromRealm.
     */
    public void delete() {
        if (null != this.a0()) {
            this.a0().getStashItems().deleteAllFromRealm();
            RealmObject.deleteFromRealm(this.a0());
        }

        // Item lists are reached through their batches, so they must be cleared before the batch
        // list is deleted.
        for (ReceivingBatch batch : (RealmList<ReceivingBatch>) y0()) {
            batch.getItems().deleteAllFromRealm();
        }

        this.y0().deleteAllFromRealm();
        this.m0().deleteAllFromRealm();
        RealmObject.deleteFromRealm(this);
    }

    /**
     * Exact, case-sensitive uid match within this session's batches; a null uid or no match gives
     * null.
     */
    public ReceivingBatch findBatchByUid(String uid) {
        if (null == uid) {
            return null;
        }
        RealmQuery<ReceivingBatch> query = this.y0().where();
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    /**
     * Searches all item rows with this session's uid, so an item is found even when no batch lists
     * it; a null uid gives null.
     */
    public ReceivingItem findItemByUid(String uid) {
        if (null == uid) {
            return null;
        }
        RealmQuery<ReceivingItem> query = this.queryItems().where();
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    /**
     * Only 2, 3 and 4 have their own names; every other code, including 1, falls back to NEW.
     */
    public static String getStatusName(int status) {
        if (2 == status) {
            return "SAVED";
        } else if (3 == status) {
            return "COMPLETED";
        } else if (4 == status) {
            return "CANCELLED";
        } else {
            return "NEW";
        }
    }

    /**
     * Codes 1 to 3 have names; any other value, including 0, gives Unknown.
     */
    public static String getTypeName(int type) {
        if (1 == type) {
            return "Purchase Order";
        } else if (2 == type) {
            return "Direct Receive";
        } else if (3 == type) {
            return "Transfer Receive";
        } else {
            return "Unknown";
        }
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    /**
     * The comma-separated ids of the documents the session was created from, e.g. "101,205".
     */
    public String getSourceIds() {
        return sourceIds;
    }

    public void setSourceIds(String sourceIds) {
        this.sourceIds = sourceIds;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    /**
     * A session created from documents with a supplier keeps that supplier.
     */
    public boolean isVendorFixed() {
        // Depends only on supplierId being non-null; supplierName and supplierCode are not
        // checked.
        return getSupplierId() != null;
    }

    /**
     * The Copy accessors forward to the short-named methods below, each of which reads or writes
     * the matching field.
     */
    public void setPendingQuantityCopy(double pendingQuantity) {
        W0(pendingQuantity);
    }

    public double getPendingQuantityCopy() {
        return Y();
    }

    public void setReceivedQuantityCopy(double receivedQuantity) {
        Q0(receivedQuantity);
    }

    public double getReceivedQuantityCopy() {
        return l1();
    }

    /**
     * Creates and stores an empty list when none is set, so callers never get null here.
     */
    public RealmList<ReceivingBatch> getOrCreateItemsList() {
        if (y0() == null) {
            k0(new RealmList<ReceivingBatch>());
        }
        return y0();
    }

    /**
     * Null is replaced with an empty list, so this setter never leaves the items field null.
     */
    public void setItemsCopy(RealmList<ReceivingBatch> value) {
        k0(value == null ? new RealmList<ReceivingBatch>() : value);
    }

    public boolean isClosedCopy() {
        return D0();
    }

    public void setClosedCopy(boolean closed) {
        n1(closed);
    }

    /**
     * Reads overReceiveAllowed2 through j1; setOverReceiveAllowedCopy writes the same field
     * through s0.
     */
    public boolean isOverReceiveAllowedCopy() {
        return j1();
    }

    public void setOverReceiveAllowedCopy(boolean overReceiveAllowed) {
        s0(overReceiveAllowed);
    }

    /**
     * Returns null on a session from the deprecated constructor until R sets a warehouse.
     */
    public Warehouse getWarehouseCopy() {
        return a0();
    }

    /**
     * Same create-on-null behaviour as getOrCreateItemsList, applied to the attachment list.
     */
    public RealmList<ReceivingDocumentLine> getOrCreateAttachments() {
        if (m0() == null) {
            j0(new RealmList<ReceivingDocumentLine>());
        }
        return m0();
    }

    public void setItemAttachmentsCopy(RealmList<ReceivingDocumentLine> value) {
        j0(value == null ? new RealmList<ReceivingDocumentLine>() : value);
    }

    /**
     * Reads sessionUid through d; used as the filter key in queryItems and when building new
     * batches.
     */
    public String getSessionUidCopy() {
        return d();
    }

    public long getRowIdCopy() {
        return j();
    }

    public void setRowIdCopy(long rowId) {
        o(rowId);
    }

    /**
     * These read and write overReceiveAllowed directly, the flag that validateQuantity, addLine
     * and addLineItem check.
     */
    public boolean isOverReceiveAllowedFlag() {
        return overReceiveAllowed;
    }

    public void setOverReceiveAllowedFlag(boolean overReceiveAllowed) {
        this.overReceiveAllowed = overReceiveAllowed;
    }

    /**
     * The totals setters and getters forward to the short-named field accessors; recalculateTotals
     * writes through these setters.
     */
    public void setDiscountCopy(Double value) {
        h1(value);
    }

    public Double getDiscount() {
        return g1();
    }

    public void setSubtotalCopy(Double value) {
        Z0(value);
    }

    public Double getSubtotal() {
        return t0();
    }

    public void setGrandTotalCopy(Double value) {
        T0(value);
    }

    public Double getGrandTotal() {
        return O();
    }

    public void setTotalValueCopy(Double value) {
        X0(value);
    }

    public Double getTotalValue() {
        return V0();
    }

    public void setAdjustmentCopy(Double value) {
        L0(value);
    }

    public Double getAdjustment() {
        return v0();
    }

    public void setHandlingFeeCopy(Double value) {
        T(value);
    }

    public Double getHandlingFee() {
        return K0();
    }

    public void setDiscountValueCopy(Double value) {
        m1(value);
    }

    public Double getDiscountValue() {
        return Q();
    }

    public void setFreightCopy(Double value) {
        N(value);
    }

    public Double getFreight() {
        return p0();
    }

    public void setTax(Double value) {
        c1(value);
    }

    public Double getTax() {
        return N0();
    }

    public void setNetWeight(Double value) {
        c0(value);
    }

    public Double getNetWeight() {
        return b1();
    }

    /**
     * Percent values, such as 5 for 5%; recalculateTotals divides them by 100.
     */
    public void setTaxPercent(double value) {
        U0(value);
    }

    public double getTaxPercent() {
        return I0();
    }

    public void setDiscountPercent(double value) {
        A0(value);
    }

    public double getDiscountPercent() {
        return X();
    }

    public void setWeight(double value) {
        F0(value);
    }

    public double getWeight() {
        return x0();
    }

    public void setVolume(double value) {
        O0(value);
    }

    public double getVolume() {
        return V();
    }

    /**
     * Status and type codes are turned into names by getStatusName and getTypeName.
     */
    public void setStatus(int value) {
        M(value);
    }

    public int getStatus() {
        return t();
    }

    public void setType(int value) {
        B0(value);
    }

    public int getType() {
        return e0();
    }

    public void setLineCount(int value) {
        d1(value);
    }

    public int getLineCount() {
        return P();
    }

    public void setVersion(int value) {
        z0(value);
    }

    public int getVersion() {
        return W();
    }

    public void setSourceId(Long value) {
        Z(value);
    }

    public Long getSourceId() {
        return i0();
    }

    public void setBatchId(Long value) {
        f0(value);
    }

    public Long getBatchId() {
        return a();
    }

    public void setExternalId(String value) {
        P0(value);
    }

    public String getExternalId() {
        return E0();
    }

    public void setCode(String value) {
        M0(value);
    }

    public String getCode() {
        return o0();
    }

    public void setCurrency(String value) {
        w0(value);
    }

    public String getCurrency() {
        return H0();
    }

    public void setRouteCode(String value) {
        S0(value);
    }

    public String getRouteCode() {
        return l0();
    }

    public void setComment(String value) {
        n(value);
    }

    public String getComment() {
        return k();
    }

    public void setDeliveryNote(String value) {
        l(value);
    }

    public String getDeliveryNote() {
        return m();
    }

    public void setTransferNote(String value) {
        f1(value);
    }

    public String getTransferNote() {
        return R0();
    }

    public void setLocationCode(String value) {
        h(value);
    }

    public String getLocationCode() {
        return I();
    }

    public void setSupplierCode(String value) {
        h0(value);
    }

    public String getSupplierCode() {
        return g0();
    }

    public void setReference(String value) {
        C(value);
    }

    public String getReference() {
        return D();
    }

    public void setReceiverName(String value) {
        C0(value);
    }

    public String getReceiverName() {
        return e1();
    }

    public void setContactName(String value) {
        U(value);
    }

    public String getContactName() {
        return i1();
    }

    public void setNotes(String value) {
        r0(value);
    }

    public String getNotes() {
        return Y0();
    }

    public void setStartDate(Date value) {
        w(value);
    }

    public Date getStartDate() {
        return s();
    }

    public void setScheduledDate(Date value) {
        x(value);
    }

    public Date getScheduledDate() {
        return u();
    }

    public void setExpectedDate(Date value) {
        q0(value);
    }

    public Date getExpectedDate() {
        return G0();
    }

    public void setShipDate(Date value) {
        u0(value);
    }

    public Date getShipDate() {
        return d0();
    }

    public void setReceivedOn(Date value) {
        b0(value);
    }

    public Date getReceivedOn() {
        return n0();
    }

    public void setCloseDate(Date value) {
        J0(value);
    }

    public Date getCloseDate() {
        return S();
    }

    public void setCancelledDate(Date value) {
        k1(value);
    }

    public Date getCancelledDate() {
        return a1();
    }

    /**
     * Short-named accessors: each sets or returns exactly one field, and the named methods above
     * call them.
     */
    public void A0(double value) {
        this.discountPercent = value;
    }

    public void B0(int value) {
        this.type = value;
    }

    public void C(String value) {
        this.reference = value;
    }

    public void C0(String value) {
        this.receiverName = value;
    }

    public String D() {
        return reference;
    }

    public boolean D0() {
        return closed;
    }

    public String E0() {
        return externalId;
    }

    public void F0(double value) {
        this.weight = value;
    }

    public Date G0() {
        return expectedDate;
    }

    public String H0() {
        return currency;
    }

    public String I() {
        return locationCode;
    }

    public double I0() {
        return taxPercent;
    }

    public void J0(Date value) {
        this.closeDate = value;
    }

    public Double K0() {
        return handlingFee;
    }

    public void L0(Double value) {
        this.adjustment = value;
    }

    public void M(int value) {
        this.status = value;
    }

    public void M0(String value) {
        this.code = value;
    }

    public void N(Double value) {
        this.freight = value;
    }

    public Double N0() {
        return tax;
    }

    public Double O() {
        return grandTotal;
    }

    public void O0(double value) {
        this.volume = value;
    }

    public int P() {
        return lineCount;
    }

    public void P0(String value) {
        this.externalId = value;
    }

    public Double Q() {
        return discountValue;
    }

    public void Q0(double value) {
        this.receivedQuantity = value;
    }

    public void R(Warehouse value) {
        this.warehouse = value;
    }

    public String R0() {
        return transferNote;
    }

    public Date S() {
        return closeDate;
    }

    public void S0(String value) {
        this.routeCode = value;
    }

    public void T(Double value) {
        this.handlingFee = value;
    }

    public void T0(Double value) {
        this.grandTotal = value;
    }

    public void U(String value) {
        this.contactName = value;
    }

    public void U0(double value) {
        this.taxPercent = value;
    }

    public double V() {
        return volume;
    }

    public Double V0() {
        return totalValue;
    }

    public int W() {
        return version;
    }

    public void W0(double value) {
        this.pendingQuantity = value;
    }

    public double X() {
        return discountPercent;
    }

    public void X0(Double value) {
        this.totalValue = value;
    }

    public double Y() {
        return pendingQuantity;
    }

    public String Y0() {
        return notes;
    }

    public void Z(Long value) {
        this.sourceId = value;
    }

    public void Z0(Double value) {
        this.subtotal = value;
    }

    public Long a() {
        return batchId;
    }

    public Warehouse a0() {
        return warehouse;
    }

    public Date a1() {
        return cancelledDate;
    }

    public void b0(Date value) {
        this.receivedOn = value;
    }

    public Double b1() {
        return netWeight;
    }

    public void c(String value) {
        this.sessionUid = value;
    }

    public void c0(Double value) {
        this.netWeight = value;
    }

    public void c1(Double value) {
        this.tax = value;
    }

    public String d() {
        return sessionUid;
    }

    public Date d0() {
        return shipDate;
    }

    public void d1(int value) {
        this.lineCount = value;
    }

    public int e0() {
        return type;
    }

    public String e1() {
        return receiverName;
    }

    public void f0(Long value) {
        this.batchId = value;
    }

    public void f1(String value) {
        this.transferNote = value;
    }

    public String g0() {
        return supplierCode;
    }

    public Double g1() {
        return discount;
    }

    public void h(String value) {
        this.locationCode = value;
    }

    public void h0(String value) {
        this.supplierCode = value;
    }

    public void h1(Double value) {
        this.discount = value;
    }

    public Long i0() {
        return sourceId;
    }

    public String i1() {
        return contactName;
    }

    public long j() {
        return rowId;
    }

    /**
     * Takes a raw RealmList and stores it as given, null included; setItemAttachmentsCopy is the
     * variant that replaces null.
     */
    public void j0(RealmList value) {
        this.attachments = value;
    }

    /**
     * Returns overReceiveAllowed2, not overReceiveAllowed.
     */
    public boolean j1() {
        return overReceiveAllowed2;
    }

    public String k() {
        return comment;
    }

    /**
     * Sets the batch list as given; a stored null is replaced on the next getOrCreateItemsList
     * call.
     */
    public void k0(RealmList value) {
        this.items = value;
    }

    public void k1(Date value) {
        this.cancelledDate = value;
    }

    public void l(String value) {
        this.deliveryNote = value;
    }

    public String l0() {
        return routeCode;
    }

    public double l1() {
        return receivedQuantity;
    }

    public String m() {
        return deliveryNote;
    }

    public RealmList m0() {
        return attachments;
    }

    public void m1(Double value) {
        this.discountValue = value;
    }

    public void n(String value) {
        this.comment = value;
    }

    public Date n0() {
        return receivedOn;
    }

    public void n1(boolean value) {
        this.closed = value;
    }

    public void o(long value) {
        this.rowId = value;
    }

    public String o0() {
        return code;
    }

    public Double p0() {
        return freight;
    }

    public void q0(Date value) {
        this.expectedDate = value;
    }

    public void r0(String value) {
        this.notes = value;
    }

    public Date s() {
        return startDate;
    }

    public void s0(boolean value) {
        this.overReceiveAllowed2 = value;
    }

    public int t() {
        return status;
    }

    public Double t0() {
        return subtotal;
    }

    public Date u() {
        return scheduledDate;
    }

    public void u0(Date value) {
        this.shipDate = value;
    }

    public Double v0() {
        return adjustment;
    }

    public void w(Date value) {
        this.startDate = value;
    }

    public void w0(String value) {
        this.currency = value;
    }

    public void x(Date value) {
        this.scheduledDate = value;
    }

    public double x0() {
        return weight;
    }

    /**
     * Returns the batch list as a raw RealmList, possibly null; callers in this class either cast
     * it or go through getOrCreateItemsList.
     */
    public RealmList y0() {
        return items;
    }

    public void z0(int value) {
        this.version = value;
    }
}
