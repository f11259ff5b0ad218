/*
 * Gson wrapper for replies that carry either a "movementHeaders" array or a single
 * "movementHeader" object. Whichever key the JSON lacks leaves its field null.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MovementHeaderResponse {
    @SerializedName("movementHeaders")
    public List<MovementHeader> movementHeaders;
    @SerializedName("movementHeader")
    public MovementHeader movementHeader;

    public MovementHeader getMovementHeader() {
        return movementHeader;
    }
    public List<MovementHeader> getMovementHeaders() {
        return movementHeaders;
    }
    public void setMovementHeader(MovementHeader movementHeader) {
        this.movementHeader = movementHeader;
    }
}
