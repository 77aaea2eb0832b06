/*
 * Stand-in for the Kingdee Cosmic platform (kd.bos): the type of an entity. There is no designer metadata here, so
 * the property names are those that the stored objects of the entity carry.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;

public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Property names come only from stored rows, so an entity with no saved objects gives empty
     * lists here, while the platform's entity type lists the fields defined in its designer
     * metadata whether or not any data exists.
     */
    public List<String> getPropertyNames() {
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject obj : MemoryStore.all(name)) {
            obj.getValues().forEach((k, v) -> {
                if (!(v instanceof DynamicObjectCollection)) {
                    names.add(k);
                }
            });
        }
        return new ArrayList<>(names);
    }

    public Map<String, List<String>> getEntryPropertyNames() {
        Map<String, Set<String>> entries = new LinkedHashMap<>();
        for (DynamicObject obj : MemoryStore.all(name)) {
            obj.getValues().forEach((k, v) -> {
                if (v instanceof DynamicObjectCollection) {
                    Set<String> names = entries.computeIfAbsent(k, e -> new LinkedHashSet<>());
                    ((DynamicObjectCollection) v).forEach(row -> names.addAll(row.getValues().keySet()));
                }
            });
        }
        Map<String, List<String>> result = new LinkedHashMap<>();
        entries.forEach((k, v) -> result.put(k, new ArrayList<>(v)));
        return result;
    }
}
