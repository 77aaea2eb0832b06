/* Stand-in for the Kingdee Cosmic platform (kd.bos): JSON serialisation on fastjson; a DynamicObject gives its properties. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
