/*
 * Carries the result of BotpHelper.getSystemConfigVo: the enable flag and the callback service
 * settings parsed from JSON.
 */
package kd.imc.bdm.common.dto;

import com.alibaba.fastjson.JSONObject;

/**
 * 自动BOTP业务系统配置（bdm_auto_botp_config）
 */
public class AutoBotpConfigVo {

    /**
     * 是否启用自动BOTP回调
     */
    private boolean autoBotpSystem;
    /**
     * 回调服务配置：factoryQualifiedPrefix、appid、servicename、methodname、cloudid
     */
    private JSONObject callBackConfig;

    /**
     * Defaults to false when no config row exists, because boolean fields start as false.
     */
    public boolean isAutoBotpSystem() {
        return autoBotpSystem;
    }

    public void setAutoBotpSystem(boolean autoBotpSystem) {
        this.autoBotpSystem = autoBotpSystem;
    }

    /**
     * May be null on a bare instance; BotpHelper sets an empty JSONObject before it does any
     * lookup.
     */
    public JSONObject getCallBackConfig() {
        return callBackConfig;
    }

    public void setCallBackConfig(JSONObject callBackConfig) {
        this.callBackConfig = callBackConfig;
    }
}
