/*
 * Converts platform DynamicObject rows into plain Java beans by reflection, and reads primary keys
 * as long values. dynamicObject2Bean walks the bean class and its superclasses, picks a property
 * name for each field, and hands each typed read to readValue. For annotated List fields,
 * readValue calls back into dynamicObject2Bean, so entry rows convert recursively. Reflection
 * failures are logged and rethrown as a KDBizException with a localized message.
 */
package kd.imc.bdm.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * DynamicObject取值与转换工具
 */
public class DynamicObjectUtil {

    private static final Log LOGGER = LogFactory.getLog(DynamicObjectUtil.class);

    /**
     * 取基础资料或主键的long值：DynamicObject取主键，数字取long值，数字字符串解析，其他返回0
     */
    public static long getDynamicObjectLongValue(Object value) {
        // Examples: a DynamicObject whose primary key is 1001 gives 1001; the string " 42 " gives
        // 42; "abc", null or any other object gives 0, because toLong returns its default instead
        // of throwing.
        Object pk = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String) {
            return NumberUtils.toLong(((String) pk).trim(), 0L);
        }
        return 0L;
    }

    /**
     * DynamicObject转为bean：字段名取@BeanFieldAnnotation的dynamicFiled，否则取属性名；
     * 带classType的List字段按分录行递归转换
     */
    public static <T> T dynamicObject2Bean(Class<T> clazz, DynamicObject obj) {
        try {
            // The bean class needs an accessible no-argument constructor; otherwise a
            // ReflectiveOperationException goes to the catch below.
            T bean = clazz.getDeclaredConstructor().newInstance();
            // Inherited fields are filled as well; the walk stops at Object.
            for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    // Static and final fields are skipped because they are not per-instance data
                    // to set.
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                        continue;
                    }
                    BeanFieldAnnotation annotation = field.getAnnotation(BeanFieldAnnotation.class);
                    String name = annotation == null ? field.getName() : annotation.dynamicFiled();
                    // A property missing from the object is skipped, and the field keeps its
                    // initial value instead of failing.
                    if (!obj.containsProperty(name)) {
                        continue;
                    }
                    Object value = readValue(obj, name, field, annotation);
                    // A null result leaves the field untouched, which also avoids setting null
                    // into a primitive field, where field.set would throw
                    // IllegalArgumentException.
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(bean, value);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            LOGGER.error("dynamicObject2Bean error", e);
            throw new KDBizException(String.format(ResManager.loadKDString("数据转换为%1$s失败：%2$s",
                    "DynamicObjectUtil_0", "imc-bdm-common", new Object[0]), clazz.getSimpleName(), e.getMessage()));
        }
    }

    private static Object readValue(DynamicObject obj, String name, Field field, BeanFieldAnnotation annotation) {
        Class<?> type = field.getType();
        // Types are matched exactly, so other number types or subclasses fall through to the
        // generic read at the end.
        if (type == String.class) {
            return obj.getString(name);
        }
        if (type == BigDecimal.class) {
            return obj.getBigDecimal(name);
        }
        if (type == Long.class || type == long.class) {
            return obj.getLong(name);
        }
        if (type == Integer.class || type == int.class) {
            return obj.getInt(name);
        }
        if (type == Boolean.class || type == boolean.class) {
            return obj.getBoolean(name);
        }
        if (type == Date.class) {
            return obj.getDate(name);
        }
        // A List converts only when it is annotated with a classType other than Object; each entry
        // row becomes one bean of that class.
        if (List.class.isAssignableFrom(type) && annotation != null && annotation.classType() != Object.class) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : obj.getDynamicObjectCollection(name)) {
                rows.add(dynamicObject2Bean(annotation.classType(), row));
            }
            return rows;
        }
        // The raw value is used only if it is already an instance of the field type. For primitive
        // types not listed above, isInstance is always false, so those fields stay unset.
        Object value = obj.get(name);
        return type.isInstance(value) ? value : null;
    }
}
