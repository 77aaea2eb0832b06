/* Stand-in for the Kingdee Cosmic platform (kd.bos): loads business data from the stand-in store (copies). */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        // Ignores fields and returns objects with every property, unlike the platform, which loads
        // only the listed fields.
        return MemoryStore.query(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> objs = MemoryStore.query(entity, filters);
        MemoryStore.sort(objs, orderBy);
        return objs.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        List<DynamicObject> objs = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = loadSingle(pk, type.getName());
            if (obj != null) {
                objs.add(obj);
            }
        }
        return objs.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        List<DynamicObject> objs = MemoryStore.query(entity, new QFilter("id", "=", pk).toArray());
        return objs.isEmpty() ? null : objs.get(0);
    }

    public static DynamicObject loadSingle(Object pk, MainEntityType type) {
        return loadSingle(pk, type.getName());
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> objs = MemoryStore.query(entity, filters);
        return objs.isEmpty() ? null : objs.get(0);
    }
}
