/*
 * Reads parameter groups from bdm_imc_config, where each row has a type, a key and a value.
 * getValue(type) first tries CacheHelper under the type name and parses the cached JSON in stored
 * order. On a miss, it queries every row of the type, caches them as JSON for an hour and returns
 * them. The other getValue overloads read one key from that map, and removeCache drops a group so
 * the next read queries the table again.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.enums.CacheKeyEnum;

/**
 * 发票云参数配置（bdm_imc_config：type分组、key、value），每组以JSON缓存在CacheHelper中
 */
public class ImcConfigUtil {

    private static final String CONFIG_ENTITY = "bdm_imc_config";
    private static final int CACHE_SECONDS = 3600;

    /**
     * 取一组配置（key->value），没有配置时返回空map
     */
    public static Map<String, String> getValue(String type) {
        String cacheValue = CacheHelper.get(type);
        // A blank cached string counts as a miss. An empty group is cached as "{}", which is not
        // blank, so empty groups are cached too.
        if (StringUtils.isNotBlank(cacheValue)) {
            // OrderedField keeps the keys in stored order. By default, fastjson's toJSONString
            // leaves out null values, so such keys are absent from maps read from the cache,
            // though get still returns null for them.
            JSONObject json = JSON.parseObject(cacheValue, Feature.OrderedField);
            Map<String, String> map = new LinkedHashMap<>(json.size());
            for (String key : json.keySet()) {
                map.put(key, json.getString(key));
            }
            return map;
        }
        Map<String, String> map = new LinkedHashMap<>();
        // If a type has duplicate keys, the last row read wins.
        for (DynamicObject row : QueryServiceHelper.query(CONFIG_ENTITY, "key,value",
                new QFilter("type", "=", type).toArray())) {
            map.put(row.getString("key"), row.getString("value"));
        }
        // Table edits become visible after the 3600 seconds run out or after removeCache.
        CacheHelper.put(type, JSON.toJSONString(map), CACHE_SECONDS);
        return map;
    }

    /**
     * 取一组配置中的一项
     */
    public static String getValue(String type, String key) {
        // A missing key or an empty group gives null.
        return getValue(type).get(key);
    }

    /**
     * 先按key取值，为空时按fullKey取值
     */
    public static String getValue(Map<String, String> map, String key, String fullKey) {
        String value = map.get(key);
        // Example: with "a" set to "" and "x.a" set to "1", key "a" is blank, so the call returns
        // "1" from fullKey "x.a".
        return StringUtils.isNotBlank(value) ? value : map.get(fullKey);
    }

    /**
     * 按缓存枚举取配置
     */
    public static String getValue(CacheKeyEnum cacheKey) {
        return getValue(cacheKey.getType(), cacheKey.getKey());
    }

    /**
     * 移除一组配置的缓存
     */
    public static void removeCache(String type) {
        CacheHelper.remove(type);
    }
}
