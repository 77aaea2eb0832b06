/*
 * Stand-in for the Kingdee Cosmic platform (kd.bos): a query filter, evaluated in memory by the stand-in store.
 * A dotted property walks references and entry rows; a reference compared with a key compares the referenced id.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject obj) {
        boolean match = false;
        for (Object actual : values(obj, property)) {
            if (matches(actual)) {
                match = true;
                break;
            }
        }
        if ("!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp)) {
            match = !match;
        }
        for (QFilter filter : ands) {
            match = match && filter.test(obj);
        }
        return match;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return equal(actual, value);
            case "in":
            case "not in":
                for (Object candidate : candidates(value)) {
                    if (equal(actual, candidate)) {
                        return true;
                    }
                }
                return false;
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            default:
                // Operators other than the comparisons and in or not in listed above, such as
                // like, which the platform's QFilter accepts, throw IllegalArgumentException in
                // this stub when a filter is tested.
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    private static List<Object> values(DynamicObject obj, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object value = obj.get(head);
        if (dot < 0) {
            return Collections.singletonList(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        String rest = path.substring(dot + 1);
        List<Object> result = new ArrayList<>();
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                result.addAll(values(row, rest));
            }
        } else if (value instanceof DynamicObject) {
            result.addAll(values((DynamicObject) value, rest));
        }
        return result;
    }

    private static Collection<?> candidates(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return String.valueOf(a).equalsIgnoreCase(String.valueOf(b)) ? 0 : 1;
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** 供排序使用的比较。 */
    public static int compareValues(Object a, Object b) {
        return compare(a, b);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
