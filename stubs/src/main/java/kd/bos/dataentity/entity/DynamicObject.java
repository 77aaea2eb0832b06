/*
 * Stand-in for the Kingdee Cosmic platform (kd.bos): a schemaless data object. Values are kept by property name,
 * the primary key is "id", an unset property reads as the getter's default, a reference holds the referenced object.
 */
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class DynamicObject extends DataEntityBase implements JSONAware {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public MainEntityType getDataEntityType() {
        return new MainEntityType(entityName);
    }

    /**
     * Any name can be read here, and an unset one gives null, whereas the platform's DynamicObject
     * throws for a property its entity type does not define.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : Long.valueOf(toLong(id));
    }

    public String getString(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = values.get(name);
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(String.valueOf(value));
    }

    public long getLong(String name) {
        Object value = values.get(name);
        return value == null ? 0L : toLong(value);
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = values.get(name);
        return value instanceof Boolean ? (Boolean) value : "true".equals(String.valueOf(value)) || "1".equals(String.valueOf(value));
    }

    public Date getDate(String name) {
        return (Date) values.get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = values.get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject ref = new DynamicObject("");
        ref.set("id", toLong(value));
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value == null) {
            value = new DynamicObjectCollection(name);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** 深拷贝：存储与读取都交出副本。 */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((k, v) -> copy.values.put(k, copyValue(v)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.entityName);
            rows.forEach(row -> copy.add(row.copy()));
            return copy;
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    /** 属性的普通结构（Map、List），供序列化使用。 */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((k, v) -> map.put(k, plain(v)));
        return map;
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).toMap();
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(row.toMap()));
            return rows;
        }
        return value;
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(toMap());
    }

    @Override
    public String toString() {
        return entityName + toJSONString();
    }

    static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }
}
