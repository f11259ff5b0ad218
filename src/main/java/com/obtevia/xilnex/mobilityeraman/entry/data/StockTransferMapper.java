/*
 * Builds a MovementHeader model from a stored StockMovement, including its line items, which it
 * converts through RealmToModelMapper. Plain fields are copied setter by setter. The integer
 * movement type and three text fields are translated into MovementHeader enums. A null header
 * returns null, and an unknown code leaves the matching enum unset instead of failing.
 */
package com.obtevia.xilnex.mobilityeraman.entry.data;

import app.inventory.model.MovementHeader;

public class StockTransferMapper {

    public MovementHeader toStockTransfer(StockMovement header) {
        if (header != null) {
            MovementHeader model = new MovementHeader();
            // Each getter feeds the setter on the same line, and the pairing is by position, not
            // by name: for example, confirmedDate fills the document date and sourceRef fills the
            // outlet. Check both sides before moving a field.
            model.setId(header.getLocalId());
            model.setOutlet(header.getSourceRef());
            model.setParsedDocumentDate(header.getConfirmedDate());
            model.setParsedCancelDate(header.getDocumentDate());
            model.setParsedCompletedDate(header.getLastModified());
            model.setParsedPostingDate(header.getCompletedDate());
            model.setExternalDocument(header.getRemarks());
            model.setBorang8Document(header.getToLocation());
            model.setIssuesBy(header.getNotes());
            model.setVerifiedBy(header.getFromLocation());
            model.setCancelBy(header.getCreator());
            model.setFlag(header.isSynced());
            // Items map through RealmToModelMapper, so a null items list gives null movement
            // details, not an empty list.
            model.setMovementDetails(new RealmToModelMapper().toStockBatchModelList(header.getItems()));

            // Codes 0 to 5 map in order to RECEIVING, STOCK_RETURN, WRITE_OFF, TRANSFER_TO,
            // TRANSFER_FROM and ADJUST; any other number sets no movement type. For example, 3
            // yields TRANSFER_TO.
            if (header.getMovementType() == 0) {
                model.setMovementType(MovementHeader.MovementType.RECEIVING);
            } else if (1 == header.getMovementType()) {
                model.setMovementType(MovementHeader.MovementType.STOCK_RETURN);
            } else if (2 == header.getMovementType()) {
                model.setMovementType(MovementHeader.MovementType.WRITE_OFF);
            } else if (3 == header.getMovementType()) {
                model.setMovementType(MovementHeader.MovementType.TRANSFER_TO);
            } else if (4 == header.getMovementType()) {
                model.setMovementType(MovementHeader.MovementType.TRANSFER_FROM);
            } else if (5 == header.getMovementType()) {
                model.setMovementType(MovementHeader.MovementType.ADJUST);
            }

            // The reason code picks the transfer type by case-insensitive match, so
            // "bizareatobizarea" also gives BIZ_AREA_TO_BIZ_AREA; null or unmatched text sets
            // nothing.
            if (header.getReasonCode() != null) {
                if (header.getReasonCode().equalsIgnoreCase("BizAreaToBizArea")) {
                    model.setTransferType(MovementHeader.TransferType.BIZ_AREA_TO_BIZ_AREA);
                } else if (header.getReasonCode().equalsIgnoreCase("LocAreaToLocArea")) {
                    model.setTransferType(MovementHeader.TransferType.LOC_AREA_TO_LOC_AREA);
                } else if (header.getReasonCode().equalsIgnoreCase("BadGoodsArea")) {
                    model.setTransferType(MovementHeader.TransferType.BAD_GOODS_AREA);
                }
            }

            // The current status comes from customerRef, matched case-insensitively against four
            // names; unmatched text or null leaves it unset.
            if (header.getCustomerRef() != null) {
                if (header.getCustomerRef().equalsIgnoreCase("Cancelled")) {
                    model.setDocumentStatus(MovementHeader.DocumentStatus.CANCELLED);
                } else if (header.getCustomerRef().equalsIgnoreCase("Completed")) {
                    model.setDocumentStatus(MovementHeader.DocumentStatus.COMPLETED);
                } else if (header.getCustomerRef().equalsIgnoreCase("Confirmed")) {
                    model.setDocumentStatus(MovementHeader.DocumentStatus.CONFIRMED);
                } else if (header.getCustomerRef().equalsIgnoreCase("Saved")) {
                    model.setDocumentStatus(MovementHeader.DocumentStatus.SAVED);
                }
            }

            // The previous status uses the same four names, read from documentType, with the same
            // case-insensitive rules.
            if (header.getDocumentType() != null) {
                if (header.getDocumentType().equalsIgnoreCase("Cancelled")) {
                    model.setDocumentPreviousStatus(MovementHeader.DocumentStatus.CANCELLED);
                } else if (header.getDocumentType().equalsIgnoreCase("Completed")) {
                    model.setDocumentPreviousStatus(MovementHeader.DocumentStatus.COMPLETED);
                } else if (header.getDocumentType().equalsIgnoreCase("Confirmed")) {
                    model.setDocumentPreviousStatus(MovementHeader.DocumentStatus.CONFIRMED);
                } else if (header.getDocumentType().equalsIgnoreCase("Saved")) {
                    model.setDocumentPreviousStatus(MovementHeader.DocumentStatus.SAVED);
                }
            }
            return model;
        }
        return null;
    }
}
