/*
 * Holds one stock-take-by-segment counting session over a StockTakeSegment, validating incoming
 * ReceivingLines and then merging them into, or appending them to, the segment's Realm item list.
 * The constructor loads the segment conditions for each linked stock take id once and keeps
 * copies. validateItem uses those copies, together with the item's pricing record from
 * ItemRepository, to decide whether an item belongs in the profile before the serial, type and
 * batch checks run. addItem calls validateItem, then findExistingLine, to choose between adding to
 * an existing line's quantity and creating a new line. dispose closes the item repository that
 * validateItem's pricing lookups use.
 */
package app.stocktake.session;

import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.core.inventory.stock.model.ItemType;
import model.ReceivingLine;
import app.storage.model.SegmentItem;
import app.storage.model.StockTakeSegment;
import app.stocktake.segment.SegmentCondition;
import app.stocktake.segment.StockTakeLineDao;
import app.stocktake.StockTakeSessionApi;
import c.f.e.c.g.n.stocktake.model.ItemRef;
import app.core.AppContext;
import app.core.result.AddItemResult;
import app.core.result.Disposable;
import app.core.settings.SettingsProvider;
import app.core.settings.Settings;
import util.DateUtils;
import com.obtevia.xilnex.mobilityeraman.R;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockTakeSession implements StockTakeSessionApi, Disposable {
    /**
     * Set by dispose and read only by isDisposed.
     */
    private boolean disposed = false;
    private final StockTakeSegment stockTake;
    private final Settings settings;
    private final ItemRepository itemLookup;
    /**
     * Copied segment conditions of all linked stock takes. When the list is empty, the profile
     * check in validateItem is skipped.
     */
    private final List<SegmentCondition> lines;

    public StockTakeSession(StockTakeSegment stockTake) {
        this.stockTake = stockTake;
        settings = SettingsProvider.getInstance().getSettings();
        itemLookup = new ItemRepository(settings);
        // The DAO is used only inside the constructor and is closed before it returns.
        StockTakeLineDao dao = new StockTakeLineDao(settings);
        List<SegmentCondition> freeList = new ArrayList<>();
        for (Long key : stockTake.getStockTakeIds()) {
            for (SegmentCondition segmentCondition : dao.findBySegmentId(key)) {
                // Each condition is copied field by field, and the copies are what the session
                // keeps once the DAO is closed.
                SegmentCondition dto = new SegmentCondition(segmentCondition.getId(),
                        segmentCondition.getTargetType(),
                        segmentCondition.getFieldName(),
                        segmentCondition.getValue(),
                        segmentCondition.getOperator(),
                        segmentCondition.getGroupId(),
                        segmentCondition.getDescription(),
                        segmentCondition.getSortOrder(),
                        segmentCondition.getSegmentName());

                freeList.add(dto);
            }
        }
        dao.close();

        lines = freeList;
    }

    @Override
    public void dispose() {
        this.disposed = true;
        // Closes the item repository that validateItem uses for pricing lookups.
        itemLookup.close();
    }

    @Override
    public double getQuantity() {
        // Sums the quantity field across all segment items through Realm's aggregate, giving 0 for
        // an empty list.
        return stockTake.getItems().sum("quantity").doubleValue();
    }

    @Override
    public AddItemResult addItem(ReceivingLine line, ItemRef itemRef) {
        // Validation runs first, so a rejected line changes nothing in the segment.
        AddItemResult result = validateItem(line);
        if (!result.isSuccess()) {
            return result;
        }

        // A zero-quantity line passes validation but is neither merged nor stored.
        if (line.getQuantity() == 0) {
            return AddItemResult.success();
        }

        // The item ref id is used as the stock type key. The same item counted under a different
        // ref id is therefore looked up separately.
        SegmentItem segmentItem = findExistingLine(line, itemRef.getId());

        if (segmentItem != null) {
            // Merges by adding quantities: an existing line of 3 that receives 2 becomes 5, and
            // its updated date is refreshed.
            segmentItem.setQuantity(segmentItem.getQuantity() + line.getQuantity());
            segmentItem.setUpdatedDate(new Date());
        } else {
            // New lines are created in the Realm holding the segment and take their outlet from
            // the segment. They are then appended to its items list, so later findExistingLine
            // calls can find them.
            segmentItem = SegmentItem.create(RealmObject.getRealm(stockTake), stockTake.getOutletId(), line);
            segmentItem.setQuantity(line.getQuantity());
            // stock types 1..6 are kept as they are, anything else becomes 0
            int type = 0;
            if (itemRef.getId() == 2)
                type = 2;
            else if (itemRef.getId() == 3)
                type = 3;
            else if (itemRef.getId() == 4)
                type = 4;
            else if (itemRef.getId() == 5)
                type = 5;
            else if (itemRef.getId() == 6)
                type = 6;
            else if (itemRef.getId() == 1)
                type = 1;
            segmentItem.setCustomStockType(type);
            segmentItem.setLabel(itemRef.getLabel());
            segmentItem.setUpdatedDate(new Date());
            stockTake.getItems().add(segmentItem);
        }

        return AddItemResult.success();
    }

    @Override
    public SegmentItem findExistingLine(ReceivingLine line, int stockType) {
        // A list that is no longer valid, such as after its Realm is closed or its owner deleted,
        // yields null instead of being queried.
        if (!stockTake.getItems().isValid()) {
            return null;
        }
        RealmQuery<SegmentItem> query = stockTake.getItems().where();
        // The base key is item id, storage name, storage id, storage outlet and stock type.
        // Storage name and outlet id compare case-insensitively.
        query.equalTo("itemId", line.getItemId()).and();
        query.equalTo("storageName", line.getStorageName(), Case.INSENSITIVE).and();
        query.equalTo("storageId", line.getStorageId()).and();
        query.equalTo("storageOutletId", line.getOutletId(), Case.INSENSITIVE).and();
        query.equalTo("customStockType", stockType);

        // Batch, serial and matrix fields narrow the match only for lines that have them, so two
        // batches of one item remain separate lines.
        if (line.hasBatch()) {
            query.and().equalTo("batchNumber", line.getBatchNumber(), Case.INSENSITIVE);
            query.and().equalTo("batchOutletId", line.getBatchOutletId(), Case.INSENSITIVE);
            query.and().equalTo("batchExpiry", line.getBatchExpiry());
        }
        if (line.getItemType() == ItemType.SERIAL) {
            // Here the serial number compares case-sensitively, unlike the duplicate check in
            // validateItem.
            query.and().equalTo("serialNumber", line.getSerialNumber());
        }
        if (line.getItemType() == ItemType.MATRIX) {
            query.and().equalTo("matrixBarcode", line.getMatrixBarcode());
        }
        // Returns the first match, or null when none exists.
        return query.findFirst();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * validation should implemented here
     * please put the new validation here
     *
     * @param line Item line information want to added into database
     * @return add item result depends on the validation
     */
    public AddItemResult validateItem(ReceivingLine line) {
        // The profile check runs only when conditions exist and the setting that allows items
        // outside the profile is off.
        if (lines.size() > 0 && !settings.isEnabled("AllowToAddItemInStockTakeBySegmentEvenItIsNotInProfile")) {
            ProductPricing productPricing = itemLookup.findPricing(line.getItemId());

            boolean isMatch = false;

            // One matching condition is enough, so conditions act as alternatives. Conditions with
            // another target type, another operator or an unlisted field name are passed over
            // without rejecting the item. For example, conditions "Category equals X" and
            // "ItemCode equals Y" admit an item in category X whatever its code.
            for (SegmentCondition condition : lines) {
                if (condition.getTargetType().equalsIgnoreCase("Item")) {
                    switch (condition.getFieldName()) { // fixme should be typeSafe if possible
                        case "ItemType":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getItemType())) {
                                isMatch = true;
                            }
                            break;
                        case "Category":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getCategory())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemCode":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getItemCode())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemCustomField1":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getCustomField1())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemCustomField2":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getCustomField2())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemCustomField3":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getCustomField3())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemCustomField4":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getCustomField4())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemCustomField5":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getCustomField5())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemCustomField6":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getCustomField6())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemModel":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getModel())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemGroup":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getGroup())) {
                                isMatch = true;
                            }
                            break;
                        case "Item_Division":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getDivision())) {
                                isMatch = true;
                            }
                            break;
                        case "ItemDepartment":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getDepartment())) {
                                isMatch = true;
                            }
                            break;
                        case "TariffCode":
                            if (condition.getOperator().equalsIgnoreCase("EqualsTo")
                                    && condition.getValue().equalsIgnoreCase(productPricing.getTariffCode())) {
                                isMatch = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // When no condition matched, the item is rejected and its name is put into the
            // message.
            if (!isMatch) {
                return AddItemResult.error(String.format(AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stocktake_itemNotInProfile), line.getItemName()));
            }
        }

        // Collects all existing lines with the same item id, which the serial duplicate check
        // below searches.
        RealmQuery<SegmentItem> query = stockTake.getItems().where();
        query.equalTo("itemId", line.getItemId());
        RealmResults<SegmentItem> existing = query.findAll();

        // Serial items are rejected when the same serial number, ignoring case, is already counted
        // for the item. Bundle, voucher, service and unknown types are rejected outright, and
        // every other type passes this step.
        switch (line.getItemType()) {
            case SERIAL:
                RealmQuery<SegmentItem> fieldsQuery = existing.where();
                fieldsQuery.equalTo("serialNumber", line.getSerialNumber(), Case.INSENSITIVE);

                if (fieldsQuery.findFirst() != null) {
                    return AddItemResult.error(String.format(AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stockTake_session_serialItemAlreadyAdded), line.getSerialNumber()));
                }
                break;

            case BUNDLE:
                return AddItemResult.error(AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stockTake_session_bundleTypeNotSupported));

            case VOUCHER:
            case SERVICE:
            case UNKNOWN:
                return AddItemResult.error(AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stockTake_stockTypeNotSupported));

            default:
                break;
        }

        // For batched lines, the first existing line with the same item, batch number and batch
        // outlet must have the same expiry. Date.compareTo compares to the millisecond, so even a
        // time-of-day difference rejects the line, and both dates appear in the message.
        if (line.hasBatch()) {
            Date recvExpire = line.getBatchExpiry();
            RealmQuery<SegmentItem> batchCheck = stockTake.getItems().where()
                    .equalTo("itemId", line.getItemId())
                    .equalTo("batchNumber", line.getBatchNumber(), Case.INSENSITIVE)
                    .equalTo("batchOutletId", line.getBatchOutletId(), Case.INSENSITIVE);
            SegmentItem inconsistent = batchCheck.findFirst();
            if (inconsistent != null) {
                Date beExpire = inconsistent.getBatchExpiry();
                if (recvExpire.compareTo(beExpire) != 0) {
                    String message = AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stockTake_stockTake_batchItemInconsistentBatchExpiry);
                    message = String.format(message, line.getItemName(), line.getBatchNumber(),
                            DateUtils.formatDate(recvExpire), DateUtils.formatDate(beExpire));
                    return AddItemResult.error(message);
                }
            }
        }
        return AddItemResult.success();
    }
}
