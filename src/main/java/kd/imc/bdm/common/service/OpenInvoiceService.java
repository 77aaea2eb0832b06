/*
 * Reads the whole "dim_imc_config" parameter group through ImcConfigUtil, which answers from its
 * one-hour cache or the bdm_imc_config table.
 */
package kd.imc.bdm.common.service;

import java.util.Map;

import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 税控系统云服务配置
 */
public class OpenInvoiceService {

    /**
     * 税控系统云配置（组件长连接地址、消息地址等）
     */
    public static Map<String, String> getConfig() {
        return ImcConfigUtil.getValue("dim_imc_config");
    }
}
