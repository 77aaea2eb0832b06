/*
 * Looks up a business system record by its number, loading only number, name and callbackurl.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 回调辅助工具
 */
public class CallbackHelperUtil {

    /**
     * 按编码查询业务系统，编码为空或不存在时返回null
     */
    public static DynamicObject getBusinessSystemByCode(String code) {
        // A blank code returns null before any query is run.
        if (StringUtils.isBlank(code)) {
            return null;
        }
        // If no record has this number, the result is null.
        return BusinessDataServiceHelper.loadSingle("bdm_business_system", "number,name,callbackurl",
                new QFilter("number", "=", code).toArray());
    }
}
