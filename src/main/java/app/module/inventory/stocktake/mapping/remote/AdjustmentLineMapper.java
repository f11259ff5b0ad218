package app.module.inventory.stocktake.mapping.remote;

import app.inventory.model.StockTakeItem;
import app.module.remote.data.api.model.AdjustmentLine;

/**
 * The adjustment line of a counted stock-take line: its item, batch, serial and shelf; the
 * differences are set by the caller.
 */
public class AdjustmentLineMapper {

    public AdjustmentLine toAdjustmentLine(StockTakeItem item) {
        AdjustmentLine line = new AdjustmentLine();
        line.setItemId(item.getItemId());
        line.setItemCode(item.getItemCode());
        line.setItemName(item.getName());
        line.setBatchNo(item.getBatchNo());
        line.setSerialNo(item.getUniqueId());
        line.setShelfNo(item.getShelfNo());
        return line;
    }
}
