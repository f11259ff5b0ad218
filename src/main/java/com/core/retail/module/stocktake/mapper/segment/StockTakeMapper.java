package com.core.retail.module.stocktake.mapper.segment;

import app.inventory.model.InvalidSegmentItem;
import app.inventory.model.StockIssue;
import app.inventory.model.StockIssueLine;
import app.storage.model.SegmentItem;
import app.storage.model.StockTakeInvalidItem;
import app.storage.model.StockTakeSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * A segment as the server takes it: an unrestricted line's quantity goes in count, a restricted
 * one's in quantity, and the codes that matched no item go with it.
 */
public class StockTakeMapper {

    public StockIssue toIssue(StockTakeSegment segment) {
        StockIssue issue = new StockIssue(segment.getId());
        issue.setIssueBy(segment.getIssuer());
        issue.setParsedIssueDate(segment.getCreatedDate());
        issue.setOutlet(segment.getOutletName());
        issue.setRemark(segment.getRemark());
        issue.setStatus("Confirmed".equalsIgnoreCase(segment.getStatus()) ? StockIssue.IssueStatus.CONFIRMED
                : "Cancelled".equalsIgnoreCase(segment.getStatus()) ? StockIssue.IssueStatus.CANCELLED : StockIssue.IssueStatus.SAVED);
        List<StockIssueLine> lines = new ArrayList<>();
        for (SegmentItem item : segment.getItems()) {
            StockIssueLine line = new StockIssueLine();
            line.setItemId(item.getItemId());
            if (item.getType() == 1) {
                line.setQuantity(item.getQuantity());
            } else {
                line.setCount(item.getQuantity());
            }
            line.setStorageCode(item.getStorageCode());
            line.setBatchNumber(item.getBatchNumber());
            line.setCode(item.getCode());
            line.setRemark(item.getRemark());
            lines.add(line);
        }
        issue.setSegmentItems(lines);
        issue.setInvalidItems(toInvalidItems(segment.getInvalidItems()));
        return issue;
    }

    /**
     * The codes that matched no item, as the server takes them with a segment or a stock take.
     */
    public static List<InvalidSegmentItem> toInvalidItems(List<StockTakeInvalidItem> items) {
        List<InvalidSegmentItem> invalid = new ArrayList<>();
        for (StockTakeInvalidItem item : items) {
            InvalidSegmentItem code = new InvalidSegmentItem();
            code.setItemCode(item.getKeyword());
            code.setQuantity(item.getQuantity());
            code.setShelfNo(item.getStorageName());
            invalid.add(code);
        }
        return invalid;
    }

    /**
     * The codes that matched no item, as the server sent them with a segment or a stock take, added
     * to the device's list.
     */
    public static void addInvalidItems(List<InvalidSegmentItem> codes, List<StockTakeInvalidItem> into) {
        if (codes != null) {
            for (InvalidSegmentItem code : codes) {
                into.add(new StockTakeInvalidItem(code.getItemCode(), code.getQuantity(), code.getShelfNo()));
            }
        }
    }
}
