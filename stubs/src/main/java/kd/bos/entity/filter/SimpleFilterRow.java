/*
 * Stand-in for the Kingdee Cosmic platform (kd.bos): one row of a filter condition. compareType is the operator
 * ("=", "!=", ">", ">=", "<", "<=", "in"); value holds the compared values.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class SimpleFilterRow {

    private String fieldName;
    private String compareType;
    private List<Object> value = new ArrayList<>();

    public SimpleFilterRow() {
    }

    public SimpleFilterRow(String fieldName, String compareType, List<Object> value) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }
}
