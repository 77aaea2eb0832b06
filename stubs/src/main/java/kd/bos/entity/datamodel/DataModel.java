/* Stand-in for the Kingdee Cosmic platform (kd.bos): a form's data model that keeps the values set on it. */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

public class DataModel implements IDataModel {

    private final Map<String, Object> values = new HashMap<>();

    @Override
    public Object getValue(String name) {
        return values.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
