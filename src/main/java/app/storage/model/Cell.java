package app.storage.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A storage cell of an outlet, e.g. shelf "A1", stored from the sync scope "sync.scope.cell".
 */
public class Cell extends RealmObject {
    @PrimaryKey
    private long id;
    private String outletId;
    private String code;
    private String name;

    public Cell() {
    }

    public long getId() {
        return id;
    }

    public String getOutletId() {
        return outletId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
