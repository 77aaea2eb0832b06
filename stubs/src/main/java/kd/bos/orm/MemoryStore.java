/*
 * Stand-in for the Kingdee Cosmic platform (kd.bos): its database. One in-memory store per JVM, entity name ->
 * objects by primary key. It keeps copies and hands out copies, so nothing changed on a loaded object is stored
 * until it is saved.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static Map<String, Map<Long, DynamicObject>> data = new HashMap<>();

    private MemoryStore() {
    }

    /** 清空全部数据（测试之间使用）。 */
    public static synchronized void clear() {
        data = new HashMap<>();
    }

    public static synchronized void save(String entity, DynamicObject obj) {
        assignIds(obj);
        data.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put((Long) obj.getPkValue(), obj.copy());
    }

    private static void assignIds(DynamicObject obj) {
        if ((Long) obj.getPkValue() == 0L) {
            obj.set("id", IDS.incrementAndGet());
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(MemoryStore::assignIds);
            }
        }
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : data.getOrDefault(entity, Collections.emptyMap()).values()) {
            if (QFilter.testAll(filters, obj)) {
                result.add(obj.copy());
            }
        }
        return result;
    }

    public static synchronized List<DynamicObject> all(String entity) {
        return query(entity, null);
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        int count = 0;
        Iterator<DynamicObject> it = data.getOrDefault(entity, Collections.emptyMap()).values().iterator();
        while (it.hasNext()) {
            if (QFilter.testAll(filters, it.next())) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    /** 事务开始时的快照。 */
    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        data.forEach((entity, objs) -> {
            Map<Long, DynamicObject> rows = new LinkedHashMap<>();
            objs.forEach((pk, obj) -> rows.put(pk, obj.copy()));
            copy.put(entity, rows);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        data = snapshot;
    }

    /** 按 "prop asc|desc, ..." 排序。 */
    public static void sort(List<DynamicObject> objs, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        List<String> orders = Arrays.asList(orderBy.split(","));
        objs.sort((a, b) -> {
            for (String order : orders) {
                String[] parts = order.trim().split("\\s+");
                int c = QFilter.compareValues(a.get(parts[0]), b.get(parts[0]));
                if (c != 0) {
                    return parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? -c : c;
                }
            }
            return 0;
        });
    }
}
