package com.core.retail.module.stocktake.mapper.segment;

import app.core.settings.SettingsProvider;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.inventory.model.InvalidSegmentItem;
import app.inventory.model.StockIssue;
import app.inventory.model.StockIssueLine;
import app.storage.model.SegmentItem;
import app.storage.model.StockTakeInvalidItem;
import app.storage.model.StockTakeSegment;
import io.realm.RealmList;

/**
 * A segment as the server sent it, with its lines named from the local catalogue, and the codes that
 * matched no item. A line with a restricted quantity is restricted (type 1).
 */
public class SegmentMapper {

    public StockTakeSegment fromIssue(StockIssue issue) {
        ItemRepository items = new ItemRepository(SettingsProvider.getInstance().getSettings());
        RealmList<SegmentItem> lines = new RealmList<>();
        if (issue.getSegmentItems() != null) {
            for (StockIssueLine line : issue.getSegmentItems()) {
                ProductPricing item = items.findPricing(line.getItemId());
                boolean restricted = line.getQuantity() != 0;
                lines.add(new SegmentItem(line.getItemId(), item == null ? line.getCode() : item.getName(), line.getCode(),
                        line.getBatchNumber(), line.getStorageCode(), restricted ? line.getQuantity() : line.getCount(), restricted ? 1 : 0));
            }
        }
        items.close();
        String status = issue.getStatus() == StockIssue.IssueStatus.CONFIRMED ? "Confirmed"
                : issue.getStatus() == StockIssue.IssueStatus.CANCELLED ? "Cancelled" : "Saved";
        StockTakeSegment segment = new StockTakeSegment(issue.getId(), status, issue.getOutlet(), issue.getIssueBy(),
                issue.getParsedIssueDate(), issue.getRemark(), lines);
        if (issue.getInvalidItems() != null) {
            for (InvalidSegmentItem code : issue.getInvalidItems()) {
                segment.getInvalidItems().add(new StockTakeInvalidItem(code.getItemCode(), code.getQuantity(), code.getShelfNo()));
            }
        }
        return segment;
    }
}
