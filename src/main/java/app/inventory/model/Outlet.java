/*
 * Holds an outlet's id and name, filled by Gson and passed between Android components as a
 * Parcelable.
 */
package app.inventory.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class Outlet implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public Outlet() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected Outlet(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    /**
     * Android rebuilds Outlet objects from a Parcel through this public static CREATOR field,
     * which must keep this exact name.
     */
    public static final Parcelable.Creator<Outlet> CREATOR = new Parcelable.Creator<Outlet>() {
        @Override
        public Outlet createFromParcel(Parcel source) {
            return new Outlet(source);
        }

        @Override
        public Outlet[] newArray(int size) {
            return new Outlet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
