/*
 * Read-only setting record keyed by category and type. Its value is kept as raw text whatever the
 * type, and nothing here converts it; Gson fills all four fields.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;

public class MaintenanceSetting {
    @SerializedName("id")
    private long id;
    @SerializedName("category")
    private String category;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;

    public String getCategory() {
        return category;
    }

    public long getId() {
        return id;
    }

    public String getType() {

        return type;
    }

    public String getValue() {

        return value;
    }

}
