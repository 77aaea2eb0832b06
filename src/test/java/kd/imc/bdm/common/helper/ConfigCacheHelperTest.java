/*
 * Checks parameter values from invsm_param_configuration. The first read fills the cache, and
 * later reads come from the cache even after the store is emptied. Integer reads give 0 for blank,
 * zero, non-numeric or missing keys.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.orm.MemoryStore;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.util.CacheHelper;
import org.junit.jupiter.api.Test;

/** Parameter configuration values from invsm_param_configuration, kept in the cache. */
class ConfigCacheHelperTest {

    @Test
    void readsTheConfigurationThenTheCache() {
        Fixture.reset();
        CacheHelper.remove("p9_limit");
        Fixture.save("invsm_param_configuration", "config_key", "p9_limit", "config_value", "12");
        assertEquals("12", ConfigCacheHelper.getCacheValue("p9_limit"));
        // Emptying the store shows that the integer read of 12 is served from the cache. Removing
        // the cache key then makes the lookup return an empty string.
        MemoryStore.clear();
        assertEquals(12, ConfigCacheHelper.getIntegerValueByParamConfig("p9_limit"));
        CacheHelper.remove("p9_limit");
        assertEquals("", ConfigCacheHelper.getCacheValue("p9_limit"));
    }

    @Test
    void integerIsZeroForBlankZeroOrBadValues() {
        Fixture.reset();
        String[] values = {" ", "0", "12a"};
        for (int i = 0; i < values.length; i++) {
            CacheHelper.remove("p9_" + i);
            Fixture.save("invsm_param_configuration", "config_key", "p9_" + i, "config_value", values[i]);
            assertEquals(0, ConfigCacheHelper.getIntegerValueByParamConfig("p9_" + i), values[i]);
        }
        assertEquals(0, ConfigCacheHelper.getIntegerValueByParamConfig("p9_none"));
    }
}
