package app.inventory.model;

import com.google.gson.annotations.SerializedName;

/**
 * A stock take as the server sends and takes it.
 */
public class ProductModel {
    @SerializedName("id")
    private long id;

    public long getId() {
        return id;
    }
}
