package kd.imc.bdm.common.invoicecallback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.openapi.CallbackResponseVo;

public interface IInvoiceCallBackService {
    /**
     * 系统是否支持，通过业务单记录上的系统判断
     * true:支持
     *
     * @param callbackLog
     * @return
     */
    boolean support(CallbackLogVo callbackLog);

    /**
     * 获取回调发票
     *
     * @param callbackLog
     * @return
     */
    DynamicObject getInvoiceForCallBack(CallbackLogVo callbackLog);

    /**
     * 回调方法
     *
     * @param callbackLog
     * @param dyInv
     * @return
     */
    CallbackResponseVo callBack(CallbackLogVo callbackLog, DynamicObject dyInv);
}
