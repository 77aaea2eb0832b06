/*
 * Resolves configuration values by key through the shared cache, falling back to the
 * invsm_param_configuration table and caching the config_value of any row found. The integer
 * variant builds on this lookup and maps blank, zero or unparsable values to 0.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;

public class ConfigCacheHelper {

    /**
     * 获取配置项的value
     */
    public static String getCacheValue(String key) {
        // 从缓存中获取
        String cacheValue = CacheHelper.get(key);
        // An empty cached value counts as a miss, so the table is read again.
        if (StringUtils.isEmpty(cacheValue)) {
            // 从数据库读
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("invsm_param_configuration", "config_key,config_value", new QFilter("config_key", "=", key).toArray());
            if (dynamicObject != null) {
                cacheValue = dynamicObject.getString("config_value");
                CacheHelper.put(key, cacheValue);
            }else{
                // Missing rows yield an empty string that is not cached, so every later call for
                // that key repeats the query.
                cacheValue = "";
            }
        }
        return cacheValue;
    }

    /**
     * 通过key 去拿值，并返回整数类型，如果出现异常或者空，则返回0
     */
    public static int getIntegerValueByParamConfig(String key) {
        try {
            String cacheValue = ConfigCacheHelper.getCacheValue(key);
            if (StringUtils.isNotBlank(cacheValue) && !"0".equals(cacheValue)) {
                // For example "15" returns 15, while "abc" throws NumberFormatException, which the
                // catch below turns into 0.
                return Integer.parseInt(cacheValue);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

}
