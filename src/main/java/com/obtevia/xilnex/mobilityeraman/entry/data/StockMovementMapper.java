/*
 * Copies each server MovementHeader into a new, unmanaged StockMovement that a caller can then
 * store with StockMovementDao.save, and does the same over a list. Dates come from the header's
 * parsed getters and the detail lines go through ModelToRealmMapper. The three string enums are
 * stored as their serialized text, and the movement type as its ordinal.
 */
package com.obtevia.xilnex.mobilityeraman.entry.data;

import app.inventory.model.MovementHeader;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server headers into unmanaged StockMovement objects, the reverse of StockTransferMapper.
 */
public class StockMovementMapper {

    /**
     * Null gives null.
     */
    public StockMovement toRealm(MovementHeader header) {
        if (header == null) {
            return null;
        }
        // Each call makes a new random uid, so mapping the same header twice yields two objects
        // that would save as separate rows.
        StockMovement movement = new StockMovement();
        // A missing server id becomes 0, the value a draft carries.
        movement.setLocalId(header.getId() == null ? 0 : header.getId());
        movement.setSourceRef(header.getOutlet());
        movement.setConfirmedDate(header.getParsedDocumentDate());
        movement.setDocumentDate(header.getParsedCancelDate());
        movement.setLastModified(header.getParsedCompletedDate());
        movement.setCompletedDate(header.getParsedPostingDate());
        movement.setRemarks(header.getExternalDocument());
        movement.setToLocation(header.getBorang8Document());
        movement.setNotes(header.getIssuesBy());
        movement.setFromLocation(header.getVerifiedBy());
        movement.setCreator(header.getCancelBy());
        movement.setSynced(header.isFlag());
        // Without details the items stay the empty list the constructor made.
        if (header.getMovementDetails() != null) {
            movement.setItems(new ModelToRealmMapper().toRealmBatchList(header.getMovementDetails()));
        }
        if (header.getMovementType() != null) {
            // The stored int is the constant's position, so reordering the enum's constants
            // changes what stored rows mean; a null type leaves the default 0.
            movement.setMovementType(header.getMovementType().ordinal());
        }
        if (header.getTransferType() != null) {
            movement.setReasonCode(wireName(header.getTransferType()));
        }
        if (header.getDocumentStatus() != null) {
            movement.setCustomerRef(wireName(header.getDocumentStatus()));
        }
        if (header.getDocumentPreviousStatus() != null) {
            movement.setDocumentType(wireName(header.getDocumentPreviousStatus()));
        }
        return movement;
    }

    /**
     * The constant's name on the wire, the text StockTransferMapper reads back.
     */
    private static String wireName(Enum<?> value) {
        try {
            // Reads the constant's @SerializedName value; getDeclaringClass rather than getClass
            // lets constants with their own bodies still find their field.
            return value.getDeclaringClass().getField(value.name()).getAnnotation(SerializedName.class).value();
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<StockMovement> toRealmList(List<MovementHeader> headers) {
        List<StockMovement> movements = new ArrayList<>();
        // A null header in the list gives a null entry; the list itself must not be null.
        for (MovementHeader header : headers) {
            movements.add(toRealm(header));
        }
        return movements;
    }
}
