/*
 * Turns a server stock issue into the device's segment. Each line is named from the item catalogue
 * and its shelf from the cells stored for the signed-in outlet, with the raw codes as fallback
 * when a lookup finds nothing. The issue status becomes one of three texts that StockTakeMapper
 * reads back, and the unmatched codes are copied over.
 */
package com.core.retail.module.stocktake.mapper.segment;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.inventory.model.StockIssue;
import app.inventory.model.StockIssueLine;
import app.storage.model.Cell;
import app.storage.model.SegmentItem;
import app.storage.model.StockTakeSegment;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import io.realm.Realm;
import io.realm.RealmList;

/**
 * A segment as the server sent it, with its lines named from the local catalogue and their shelves
 * from the synced cells, and the codes that matched no item. A line with a restricted quantity is
 * restricted (type 1).
 */
public class SegmentMapper {

    public StockTakeSegment fromIssue(StockIssue issue) {
        Settings settings = SettingsProvider.getInstance().getSettings();
        // The catalogue and the cell store are opened on every call and closed once the loop ends,
        // so every lookup must happen inside the loop.
        ItemRepository items = new ItemRepository(settings);
        Realm cells = RealmProvider.getRealm(settings);
        RealmList<SegmentItem> lines = new RealmList<>();
        if (issue.getSegmentItems() != null) {
            for (StockIssueLine line : issue.getSegmentItems()) {
                ProductPricing item = items.findPricing(line.getItemId());
                // Cells match on the current outlet's id and the line's storage code. When none
                // matches, findFirst gives null and the storage code itself becomes the shelf
                // name.
                Cell cell = cells.where(Cell.class).equalTo("outletId", settings.getOutlet().getId())
                        .equalTo("code", line.getStorageCode()).findFirst();
                // A nonzero quantity marks a restricted line: quantity 10 with count 4 keeps 10 as
                // type 1, while quantity 0 with count 4 keeps 4 as type 0.
                boolean restricted = line.getQuantity() != 0;
                lines.add(new SegmentItem(line.getItemId(), item == null ? line.getCode() : item.getName(), line.getCode(),
                        line.getBatchNumber(), line.getStorageCode(), cell == null ? line.getStorageCode() : cell.getName(),
                        restricted ? line.getQuantity() : line.getCount(), restricted ? 1 : 0));
            }
        }
        cells.close();
        items.close();
        // Any status other than confirmed or cancelled, null included, becomes Saved.
        String status = issue.getStatus() == StockIssue.IssueStatus.CONFIRMED ? "Confirmed"
                : issue.getStatus() == StockIssue.IssueStatus.CANCELLED ? "Cancelled" : "Saved";
        StockTakeSegment segment = new StockTakeSegment(issue.getId(), status, issue.getOutlet(), issue.getIssueBy(),
                issue.getParsedIssueDate(), issue.getRemark(), lines);
        StockTakeMapper.addInvalidItems(issue.getInvalidItems(), segment.getInvalidItems());
        return segment;
    }
}
