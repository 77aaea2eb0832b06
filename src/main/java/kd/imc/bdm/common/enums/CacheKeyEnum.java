/*
 * Names config entries read through ImcConfigUtil, each with its group and its item key; the
 * single entry uses the same string for both.
 */
package kd.imc.bdm.common.enums;

/**
 * ImcConfigUtil配置项：配置分组(type)和配置项(key)
 */
public enum CacheKeyEnum {

    /**
     * 红票回调时系统来源是否从购方下载的红字信息（退税退货证明单）获取，"1"为是
     */
    INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO("invoice_systemsource_from_buyer_red_info",
            "invoice_systemsource_from_buyer_red_info");

    private final String type;
    private final String key;

    CacheKeyEnum(String type, String key) {
        this.type = type;
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }
}
