/*
 * Carries an outlet's id and name between screens as a Parcelable. writeToParcel writes the id and
 * then the name, and CREATOR reads them back in that same order.
 */
package core.lib.app.common.outlet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An outlet offered for selection: its id and the name shown.
 */
public class Outlet implements Parcelable {
    private final String id;
    private final String name;

    public Outlet(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Outlet> CREATOR = new Creator<Outlet>() {
        @Override
        public Outlet createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString is the id and the
            // second is the name, matching the write order.
            return new Outlet(source.readString(), source.readString());
        }

        @Override
        public Outlet[] newArray(int size) {
            return new Outlet[size];
        }
    };
}
