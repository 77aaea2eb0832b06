/* Stand-in for the Kingdee Cosmic platform (kd.bos): the rows of an entry, or the rows of a query. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    final String entityName;

    public DynamicObjectCollection(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entityName);
        add(row);
        return row;
    }
}
