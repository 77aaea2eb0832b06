/* Stand-in for the Kingdee Cosmic platform (kd.bos): saves copies into the stand-in store, giving ids to new objects and rows. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {

    public static void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            MemoryStore.save(obj.getDataEntityType().getName(), obj);
        }
    }

    public static void update(DynamicObject obj) {
        save(new DynamicObject[]{obj});
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }
}
