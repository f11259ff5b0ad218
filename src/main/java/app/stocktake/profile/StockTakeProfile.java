package app.stocktake.profile;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stock take profile, stored from the sync scope "sync.scope.profile". The type says which kind
 * of stock take the profile serves, e.g. "StockTakeBySegment"; selected marks a profile that is
 * checked from the start.
 */
public class StockTakeProfile extends RealmObject {
    @PrimaryKey
    private long id;
    private String name;
    private String type;
    private boolean selected;

    public StockTakeProfile() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
