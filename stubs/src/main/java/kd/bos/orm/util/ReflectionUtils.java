/* Stand-in for the Kingdee Cosmic platform (kd.bos): reflection helpers. */
package kd.bos.orm.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
