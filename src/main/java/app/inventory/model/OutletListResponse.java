/*
 * Gson wrapper for an "outlets" array and a single "outlet" object; only the list has a getter.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class OutletListResponse {
    @SerializedName("outlets")
    private List<Outlet> outlets;
    @SerializedName("outlet")
    private Outlet outlet;

    public List<Outlet> getOutlets() {
        return outlets;
    }
}
