/*
 * Describes a user-defined field with a numbered slot, a category and a display name. Gson fills
 * the private fields by reflection from the annotated JSON keys.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;

public class CustomField {
    @SerializedName("fieldId")
    private FieldId fieldId;
    @SerializedName("category")
    private String category;
    @SerializedName("customName")
    private String customName;

    public String getCustomName() {
        return customName;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    /**
     * Gson maps the JSON strings "1" to "5" to these constants. Any other string gives a null
     * fieldId.
     */
    public enum FieldId {
        @SerializedName("1") CUSTOM_FIELD_1,
        @SerializedName("2") CUSTOM_FIELD_2,
        @SerializedName("3") CUSTOM_FIELD_3,
        @SerializedName("4") CUSTOM_FIELD_4,
        @SerializedName("5") CUSTOM_FIELD_5
    }
}
