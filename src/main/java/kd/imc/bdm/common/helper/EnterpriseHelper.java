/*
 * Answers one yes/no question about an enterprise, looked up by tax number, with an existence
 * query.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 企业信息（bdm_enterprise_baseinfo，number 为税号）
 */
public class EnterpriseHelper {

    /**
     * 企业是否走乐企通道开票：企业信息 lqptchannel 为 "1"
     */
    public static boolean isLqptChannel(String salerTaxNo) {
        // A blank or null tax number returns false without running a query.
        if (StringUtils.isBlank(salerTaxNo)) {
            return false;
        }
        // Both filters must hold on the same row, so a tax number whose lqptchannel is not "1"
        // returns false.
        return QueryServiceHelper.exists("bdm_enterprise_baseinfo",
                new QFilter[]{new QFilter("number", "=", salerTaxNo), new QFilter("lqptchannel", "=", "1")});
    }
}
