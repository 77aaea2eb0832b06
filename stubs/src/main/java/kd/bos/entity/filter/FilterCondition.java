/* Stand-in for the Kingdee Cosmic platform (kd.bos): the condition a filter grid holds, one row per field. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
