/* Stand-in for the Kingdee Cosmic platform (kd.bos): queries on the stand-in store. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entity);
        // Ignores fields; the platform returns flat rows holding only the selected fields.
        rows.addAll(MemoryStore.query(entity, filters));
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> objs = MemoryStore.query(entity, filters);
        return objs.isEmpty() ? null : objs.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !MemoryStore.query(entity, filters).isEmpty();
    }
}
