/*
 * Describes one line of a transfer note, with its item, quantity, prices, and serial, batch,
 * matrix and packing details. Gson turns it into JSON and back, using the short code, name, serial
 * and batch keys in place of the field names. The batch expiry is kept as text and read through
 * TransferNote's date parser, so it reads as null if it cannot be parsed.
 */
package app.framework.modules.feature.transfer.view.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import app.core.inventory.stock.model.ItemType;

/**
 * One line of a transfer note. It travels between screens as the JSON that serialize writes and
 * fromJson reads, the same form the server keeps.
 */
public class TransferNoteItem {
    /**
     * One shared instance serves every serialize and fromJson call; Gson instances may be shared
     * between threads.
     */
    private static final Gson GSON = new Gson();

    private String id;
    private long itemId;
    /**
     * These four annotations set the JSON keys; renaming the fields leaves the stored form
     * unchanged.
     */
    @SerializedName("code")
    private String itemCode;
    @SerializedName("name")
    private String itemName;
    private ItemType itemType;
    private double quantity;
    private double unitCost;
    private double unitPrice;
    private String remark;
    private String altLookup;
    @SerializedName("serial")
    private String serialNo;
    private String altSerialNo;
    private String matrixBarcode;
    private String matrixX;
    private String matrixY;
    @SerializedName("batch")
    private String batchNo;
    /**
     * Kept as text in the transfer date format and parsed only when read.
     */
    private String batchExpiryDate;
    private String packingLabel;
    private double carton;

    /**
     * The constructor sets only the item and quantity. The line id stays null and the costs,
     * prices and carton count stay zero until set or read from JSON.
     */
    public TransferNoteItem(long itemId, String itemCode, String itemName, ItemType itemType, double quantity) {
        this.itemId = itemId;
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.itemType = itemType;
        this.quantity = quantity;
    }

    public String serialize() {
        // Gson leaves out null fields by default, so a new line's JSON has no id key until the
        // server gives it one.
        return GSON.toJson(this);
    }

    /**
     * Null for null text.
     */
    public static TransferNoteItem fromJson(String json) {
        // Gson also returns null for the JSON text null, and throws on text it cannot parse.
        return json == null ? null : GSON.fromJson(json, TransferNoteItem.class);
    }

    public String getId() {
        return id;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getUnitCost() {
        return unitCost;
    }

    public void setUnitCost(double unitCost) {
        this.unitCost = unitCost;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAltLookup() {
        return altLookup;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getAltSerialNo() {
        return altSerialNo;
    }

    public void setAltSerialNo(String altSerialNo) {
        this.altSerialNo = altSerialNo;
    }

    public String getMatrixBarcode() {
        return matrixBarcode;
    }

    public void setMatrixBarcode(String matrixBarcode) {
        this.matrixBarcode = matrixBarcode;
    }

    public String getMatrixX() {
        return matrixX;
    }

    public String getMatrixY() {
        return matrixY;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Date getBatchExpiryDate() {
        // Null when the expiry is missing or not in the expected date form.
        return TransferNote.parse(batchExpiryDate);
    }

    public String getPackingLabel() {
        return packingLabel;
    }

    public void setPackingLabel(String packingLabel) {
        this.packingLabel = packingLabel;
    }

    public double getCarton() {
        return carton;
    }

    public void setCarton(double carton) {
        this.carton = carton;
    }
}
