/*
 * Gson wrapper for the "maintenanceSettings" array; the list is null when that key is missing.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MaintenanceSettingsResponse {
    @SerializedName("maintenanceSettings")
    public List<MaintenanceSetting> maintenanceSettings;

    public List<MaintenanceSetting> getMaintenanceSettings() {
        return maintenanceSettings;
    }

}
