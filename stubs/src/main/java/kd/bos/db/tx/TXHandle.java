/* Stand-in for the Kingdee Cosmic platform (kd.bos): a transaction; when marked for rollback, closing it restores the store. */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class TXHandle implements AutoCloseable {

    private final Map<String, Map<Long, DynamicObject>> snapshot = MemoryStore.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            MemoryStore.restore(snapshot);
        }
    }
}
