/*
 * Response wrapper that Gson fills with a list of field strings and a list of CustomField entries;
 * only the second list has a getter.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CustomFieldsHolder {

    @SerializedName("fields")
    private List<String> fields;
    @SerializedName("customFields")
    private List<CustomField> customFields;


    public List<CustomField> getCustomFields() {
        return customFields;
    }

}
