/*
 * Holds one stock line for Realm storage and for passing between Android components as a
 * Parcelable. The mappers fill it from MovementDetail and read it back, copyFrom fills the item
 * fields from a catalogue Item, and delete removes a stored instance. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order. CREATOR is what Android uses
 * to rebuild instances from a Parcel.
 */
package com.obtevia.xilnex.mobilityeraman.entry.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

import common.core.feature.item.model.Item;

@RealmClass
public class StockBatch implements RealmModel, Parcelable {

    private String id;
    private long number;
    private String code;
    private long itemId;
    private String name;
    private String description;
    private double quantity;
    private String type;
    private Date expiryDate;
    private double cost;
    private String location;
    private String remarks;
    private String batch;


    /**
     * Realm needs a public no-argument constructor; this one also gives each new batch a random
     * UUID string id.
     */
    public StockBatch() {
        id = UUID.randomUUID().toString();
    }

    /**
     * Used by ModelToRealmMapper with the server id; it sets only number.
     */
    public StockBatch(long number) {
        this.number = number;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * Copies the item id, title and subtitle into itemId, name and description; all other fields
     * keep their values.
     */
    public void copyFrom(Item item) {
        setItemId(item.getItemId());
        setName(item.getTitle());
        setDescription(item.getSubtitle());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Realm deletes only managed objects, and the call must run inside a write transaction on that
     * object's Realm.
     */
    public void delete() {
        RealmObject.deleteFromRealm(this);
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getRemarks() {
        return remarks;
    }

    public long getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public long getItemId() {
        return itemId;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public double getCost() {
        return cost;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getLocation() {
        return location;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.number);
        dest.writeString(this.code);
        dest.writeLong(this.itemId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeDouble(this.quantity);
        dest.writeString(this.type);
        // A Parcel has no null long, so -1 stands for a missing expiry date; the Parcel
        // constructor turns -1 back into null.
        dest.writeLong(this.expiryDate != null ? this.expiryDate.getTime() : -1);
        dest.writeDouble(this.cost);
        // remarks is written before location and read back in that same order; changing the order
        // on one side alone would swap the two strings.
        dest.writeString(this.remarks);
        dest.writeString(this.location);
        dest.writeString(this.batch);
    }

    protected StockBatch(Parcel in) {
        this.id = in.readString();
        this.number = in.readLong();
        this.code = in.readString();
        this.itemId = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.quantity = in.readDouble();
        this.type = in.readString();
        long tmpExpiryDate = in.readLong();
        this.expiryDate = tmpExpiryDate == -1 ? null : new Date(tmpExpiryDate);
        this.cost = in.readDouble();
        this.remarks = in.readString();
        this.location = in.readString();
        this.batch = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild StockBatch objects and arrays from a
     * Parcel, calling the protected Parcel constructor.
     */
    public static final Creator<StockBatch> CREATOR = new Creator<StockBatch>() {
        @Override
        public StockBatch createFromParcel(Parcel source) {
            return new StockBatch(source);
        }

        @Override
        public StockBatch[] newArray(int size) {
            return new StockBatch[size];
        }
    };
}
