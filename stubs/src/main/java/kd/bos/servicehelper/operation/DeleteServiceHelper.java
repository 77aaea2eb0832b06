/* Stand-in for the Kingdee Cosmic platform (kd.bos): deletes the matching objects of the stand-in store. */
package kd.bos.servicehelper.operation;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return MemoryStore.delete(entity, filters);
    }
}
