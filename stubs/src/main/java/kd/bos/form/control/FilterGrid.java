/* Stand-in for the Kingdee Cosmic platform (kd.bos): a filter grid that keeps its entity, fields and condition. */
package kd.bos.form.control;

import java.util.List;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

    private final FilterGridState filterGridState = new FilterGridState();
    private String entityNumber;
    private List<String> filterFieldKeys;

    public FilterGrid(String key) {
        super(key);
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setFilterFieldKeys(List<String> filterFieldKeys) {
        this.filterFieldKeys = filterFieldKeys;
    }

    public List<String> getFilterFieldKeys() {
        return filterFieldKeys;
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    public static class FilterGridState {

        private FilterCondition filterCondition;

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }

        public void setFilterCondition(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }
    }
}
