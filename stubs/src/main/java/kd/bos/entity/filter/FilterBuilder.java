/* Stand-in for the Kingdee Cosmic platform (kd.bos): turns a filter condition into a QFilter (rows joined by and). */
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    public void buildFilter() {
        qFilter = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            boolean many = "in".equalsIgnoreCase(row.getCompareType());
            Object value = many ? row.getValue() : row.getValue().isEmpty() ? null : row.getValue().get(0);
            QFilter filter = new QFilter(row.getFieldName(), row.getCompareType(), value);
            qFilter = qFilter == null ? filter : qFilter.and(filter);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
