/*
 * Callback service chosen for all-callback logs. It only narrows support and takes every other
 * behaviour from InvoiceCallBackServiceImpl.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.util.CallbackHelperUtil;

/**
 * 单据全部回调：单据的全部发票一次推送到已注册业务系统的回调地址
 */
public class InvoiceAllCallbackServiceImpl extends InvoiceCallBackServiceImpl {

    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        // The type check runs first, so the business-system lookup happens only for all-callback
        // logs. An unknown business system code makes the log unsupported.
        return CallBackLogTypeEnum.allCallback.getValue().equals(callbackLogVo.getCallbackType())
                && CallbackHelperUtil.getBusinessSystemByCode(callbackLogVo.getBusinessSystemCode()) != null;
    }
}
