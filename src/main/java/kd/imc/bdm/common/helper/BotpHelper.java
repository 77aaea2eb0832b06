/*
 * Looks up the auto BOTP settings for a system and tests system codes by their prefix.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.dto.AutoBotpConfigVo;

/**
 * 业务系统回推配置
 * 自动BOTP系统配置在 bdm_auto_botp_config：number（系统编码）、enable（启用）、callbackconfig（回调服务JSON）。
 * 项目云/地产云的系统编码以 PMGT（项目云）或 REPC（地产云）开头。
 */
public class BotpHelper {

    /**
     * 取系统的自动BOTP配置，未配置时为未启用、回调配置为空
     */
    public static AutoBotpConfigVo getSystemConfigVo(String systemCode) {
        // The result always carries a non-null callback config: it is preset to an empty
        // JSONObject and replaced only when the stored JSON is non-blank, so callers can read keys
        // without a null check.
        AutoBotpConfigVo configVo = new AutoBotpConfigVo();
        configVo.setCallBackConfig(new JSONObject());
        if (StringUtils.isBlank(systemCode)) {
            return configVo;
        }
        // When no row matches the number, config is null and the defaults stand, so the system
        // counts as not enabled.
        DynamicObject config = QueryServiceHelper.queryOne("bdm_auto_botp_config", "enable,callbackconfig",
                new QFilter("number", "=", systemCode).toArray());
        if (config != null) {
            configVo.setAutoBotpSystem(config.getBoolean("enable"));
            String callbackConfig = config.getString("callbackconfig");
            if (StringUtils.isNotBlank(callbackConfig)) {
                // parseObject throws if the text is not a valid JSON object, and nothing here
                // catches the exception.
                configVo.setCallBackConfig(JSONObject.parseObject(callbackConfig));
            }
        }
        return configVo;
    }

    /**
     * 是否项目云/地产云系统
     */
    public static boolean isFromXMY(String businessSystemCode) {
        // Case-sensitive prefix test, and null returns false. Example: "PMGT01" gives true, while
        // "pmgt01" gives false.
        return businessSystemCode != null && (businessSystemCode.startsWith("PMGT") || businessSystemCode.startsWith("REPC"));
    }
}
