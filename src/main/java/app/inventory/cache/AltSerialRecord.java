package app.inventory.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An alternate serial number and the serial number it stands for. Stored from the sync scope
 * "sync.scope.alternateUniqueItem".
 */
public class AltSerialRecord extends RealmObject {
    @PrimaryKey
    private long id;
    private String alternateSerialNumber;
    private String serialNumber;
    private boolean deleted;

    public AltSerialRecord() {
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
