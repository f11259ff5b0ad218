package app.inventory.cache;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import java.util.Date;

/**
 * A rate of one item at one outlet, from one vendor, for a period of time.
 */
@RealmClass
public class OutletRow implements RealmModel {

    private String outletId;

    private long vendorId;

    private boolean isActive;

    private Date effectiveDateFrom;

    private Date effectiveDateTo;

    private double rate;

    public OutletRow() {
    }

    public double getRate() {
        return rate;
    }
}
