/*
 * Transfer note picked for receiving. Gson fills it rather than a constructor, and DocumentAdapter
 * lists it through its id and reference.
 */
package app.core.module.feature.receiving.presentation.model;

import com.google.gson.annotations.SerializedName;

import app.core.module.feature.receiving.presentation.view.adapter.DocumentAdapter;

import java.util.List;

/**
 * A transfer note picked to receive: its shipments and prices.
 */
public class TransferNoteDocument implements DocumentAdapter.Document {

    /**
     * Fields are not final because Gson sets them when the mapper copies a transfer note's JSON. A
     * key missing from that JSON leaves its field null or 0.
     */
    private long id;
    private String reference;
    private String description;
    private String barcode;
    private String sku;
    /**
     * The JSON key shipmentBatches fills this field.
     */
    @SerializedName("shipmentBatches")
    private List<TransferNoteBatch> batches;
    private List<TransferNotePrice> prices;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getReference() {
        return reference;
    }

    public String getDescription() {
        return description;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSku() {
        return sku;
    }

    public List<TransferNoteBatch> getBatches() {
        return batches;
    }

    public List<TransferNotePrice> getPrices() {
        return prices;
    }
}
