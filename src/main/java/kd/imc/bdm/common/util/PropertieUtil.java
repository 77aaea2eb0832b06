/*
 * Builds comma-separated field lists from an entity's metadata for load and query calls. Header
 * properties come first, and entry properties can follow, each written as entry.property.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 实体属性工具：拼接查询字段
 */
public class PropertieUtil {

    /**
     * 实体的全部表头属性，逗号分隔
     */
    public static String getAllPropertiesSplitByComma(String entity) {
        return getAllPropertiesSplitByComma(entity, false);
    }

    /**
     * 实体的全部表头属性，withEntry为true时追加分录属性（分录名.属性名），逗号分隔
     */
    public static String getAllPropertiesSplitByComma(String entity, boolean withEntry) {
        // The metadata is taken from the platform cache by entity number.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entity);
        List<String> names = new ArrayList<>(entityType.getPropertyNames());
        if (withEntry) {
            for (Map.Entry<String, List<String>> entry : entityType.getEntryPropertyNames().entrySet()) {
                for (String property : entry.getValue()) {
                    // Example: entry "items" with properties "qty" and "price" appends
                    // "items.qty,items.price" after the header names.
                    names.add(entry.getKey() + "." + property);
                }
            }
        }
        // An entity with no properties gives an empty string.
        return String.join(",", names);
    }
}
