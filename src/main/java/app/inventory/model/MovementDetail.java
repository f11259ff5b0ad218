/*
 * Records one line of a stock movement: which item moved, in what quantity and at what price, plus
 * a date whose meaning DateType gives. The date travels as text under the JSON key "date" and is
 * parsed on demand into a cached Date. setParsedDate writes both forms at once so they stay in
 * step.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;
import java.text.ParseException;
import java.util.Date;
import util.DateUtils;

public class MovementDetail {

    @SerializedName("id")
    private long id;
    @SerializedName("movementHeaderId")
    private long movementHeaderId;
    @SerializedName("itemId")
    private long itemId;
    @SerializedName("itemCode")
    private String itemCode;
    @SerializedName("itemName")
    private String itemName;
    @SerializedName("quantity")
    private double quantity;
    @SerializedName("dateType")
    private DateType dateType;
    /**
     * Raw date text as exchanged in JSON; read it through getParsedDate rather than directly.
     */
    @SerializedName("date")
    private String dateText;
    @SerializedName("price")
    private double price;
    @SerializedName("writeOffStatus")
    private String writeOffStatus;
    @SerializedName("barcodeValue")
    private String barcodeValue;
    // Cached parsed form of dateText; not serialized
    private transient Date parsedDate;

    /**
     * Parses dateText once and keeps the result. If parsing throws ParseException or
     * IllegalArgumentException, or returns null, the cache stays null, so each later call runs the
     * parse again instead of remembering the failure.
     */
    public Date getParsedDate() {
        if (parsedDate == null) {
            try {
                parsedDate = DateUtils.parse(dateText);
            } catch (ParseException | IllegalArgumentException e) {
                parsedDate = null;
            }
        }
        return parsedDate;
    }

    public DateType getDateType() {
        return dateType;
    }

    public long getId() {
        return id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public double getPrice() {
        return price;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getWriteOffStatus() {
        return writeOffStatus;
    }

    /**
     * Sets the cache and rewrites dateText through DateUtils.format, so the text Gson sends
     * matches the Date; passing null clears both.
     */
    public void setParsedDate(Date parsedDate) {
        this.parsedDate = parsedDate;
        if (parsedDate == null) {
            dateText = null;
        } else {
            this.dateText = DateUtils.format(parsedDate);
        }
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setWriteOffStatus(String writeOffStatus) {
        this.writeOffStatus = writeOffStatus;
    }

    /**
     * Gson maps "Expiry" and "Manufacture" to these constants; any other string gives a null
     * dateType.
     */
    public enum DateType {
        @SerializedName("Expiry") EXPIRY,
        @SerializedName("Manufacture") Manufacture
    }

}
