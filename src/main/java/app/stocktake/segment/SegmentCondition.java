package app.stocktake.segment;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One item condition of a stock take profile, stored from the sync scope
 * "sync.scope.profileItem": an item whose field (fieldName, e.g. "ItemCode") compares by operator
 * (e.g. "EqualsTo") to value belongs to the profile, when targetType is "Item". profileId is the
 * profile the condition belongs to.
 */
public class SegmentCondition extends RealmObject {
    @PrimaryKey
    private long id;
    private long profileId;
    private String targetType;
    private String fieldName;
    private String value;
    private String operator;
    private long groupId;
    private String description;
    private int sortOrder;
    private String segmentName;

    public SegmentCondition() {
    }

    public SegmentCondition(long id, String targetType, String fieldName, String value, String operator,
                            long groupId, String description, int sortOrder, String segmentName) {
        this.id = id;
        this.targetType = targetType;
        this.fieldName = fieldName;
        this.value = value;
        this.operator = operator;
        this.groupId = groupId;
        this.description = description;
        this.sortOrder = sortOrder;
        this.segmentName = segmentName;
    }

    public long getId() {
        return id;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getValue() {
        return value;
    }

    public String getOperator() {
        return operator;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getDescription() {
        return description;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSegmentName() {
        return segmentName;
    }
}
