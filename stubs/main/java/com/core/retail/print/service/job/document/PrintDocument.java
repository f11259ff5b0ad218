// Part of the print service stand-in: a stock-take segment as printed.
package com.core.retail.print.service.job.document;

import java.util.ArrayList;
import java.util.List;

public class PrintDocument {
    private long segmentId;
    private String status;
    private String date;
    private String dateTime;
    private String createdBy;
    private String code;
    private String note;
    private double totalQty;
    private double totalCost;
    private List<PrintItem> stockItems = new ArrayList<>();
    private List<PrintItem> adjustmentItems = new ArrayList<>();
    private double itemTotal;
    private double adjustmentTotal;
    private boolean costVisible;

    public void setSegmentId(long segmentId) {
        this.segmentId = segmentId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTotalQty(double totalQty) {
        this.totalQty = totalQty;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public void setStockItems(List<PrintItem> stockItems) {
        this.stockItems = stockItems;
    }

    public void setAdjustmentItems(List<PrintItem> adjustmentItems) {
        this.adjustmentItems = adjustmentItems;
    }

    public void setItemTotal(double itemTotal) {
        this.itemTotal = itemTotal;
    }

    public void setAdjustmentTotal(double adjustmentTotal) {
        this.adjustmentTotal = adjustmentTotal;
    }

    public void setCostVisible(boolean costVisible) {
        this.costVisible = costVisible;
    }

    public String toText() {
        StringBuilder text = new StringBuilder();
        text.append("Segment ").append(segmentId).append(" ").append(code).append(" ").append(status).append("\n");
        text.append(date).append(" ").append(dateTime).append(" by ").append(createdBy).append("\n");
        text.append("Note: ").append(note == null ? "" : note).append("\n");
        for (PrintItem item : stockItems) {
            text.append(item.toText(costVisible));
        }
        if (!adjustmentItems.isEmpty()) {
            text.append("Restricted:\n");
            for (PrintItem item : adjustmentItems) {
                text.append(item.toText(costVisible));
            }
        }
        text.append("Total quantity: ").append(totalQty).append("\n");
        if (costVisible) {
            text.append("Total cost: ").append(totalCost).append(" (items ").append(itemTotal).append(", restricted ")
                    .append(adjustmentTotal).append(")\n");
        }
        return text.toString();
    }
}
