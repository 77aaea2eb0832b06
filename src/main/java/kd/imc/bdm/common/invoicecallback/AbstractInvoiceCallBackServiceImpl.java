/*
 * Loads the record that a callback log points at, for the invoice callback services that extend
 * this base. The callback type picks the entity: the bill and all-callback types read
 * "sim_original_bill", and every other type reads "sim_vatinvoice". A cancel callback passes only
 * when the open or red-flush callback log with the same business id and callback URL has status
 * "0"; otherwise a MsgException stops the task. Subclasses supply support and callBack.
 */
package kd.imc.bdm.common.invoicecallback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.PropertieUtil;

public abstract class AbstractInvoiceCallBackServiceImpl implements IInvoiceCallBackService {

    protected static final Log LOGGER = LogFactory.getLog(AbstractInvoiceCallBackServiceImpl.class);

    @Override
    public DynamicObject getInvoiceForCallBack(CallbackLogVo callbackLog) {
        // Any callback type other than these two values, including null, is treated as an invoice
        // callback.
        final boolean isBillCallBack = CallBackLogTypeEnum.bill.getValue().equals(callbackLog.getCallbackType())
                || CallBackLogTypeEnum.allCallback.getValue().equals(callbackLog.getCallbackType());
        DynamicObject billOrInvoice = BusinessDataServiceHelper.loadSingle(callbackLog.getBusinessFid(), isBillCallBack ? "sim_original_bill" : "sim_vatinvoice");
        if (null == billOrInvoice) {
            // A missing record throws with the OK code, not the error code; the message names a
            // bill or an invoice to match the entity that was searched.
            throw new MsgException(ApiErrCodeEnum.OK.getCode(), String.format(ResManager.loadKDString("无此%s信息，结束任务", "AbstractInvoiceCallBackServiceImpl_0", "imc-bdm-common", new Object[0]), isBillCallBack ? ResManager.loadKDString("单据", "AbstractInvoiceCallBackServiceImpl_1", "imc-bdm-common", new Object[0]) : ResManager.loadKDString("发票", "AbstractInvoiceCallBackServiceImpl_2", "imc-bdm-common", new Object[0])));
        }

        //作废回推前，需先完成开票/红冲业务的回推
        if (OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode().equals(callbackLog.getBusinessType())) {
            // Finds the earlier open or red-flush log for the same business id that went to the
            // same callback URL, because the cancel may only be pushed after it.
            QFilter filter = new QFilter("business_fid", "=", callbackLog.getBusinessFid())
                    .and("business_type", "in", new String[]{OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode(), OpenApiCallbackInterfaceCodeEnum.INVOICE_RED.getCode()})
                    .and("callback_url", "=", callbackLog.getCallbackUrl());
            DynamicObject obj = BusinessDataServiceHelper.loadSingle("invsm_callback_log", PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_log", true), filter.toArray());
            if (null == obj) {
                throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), ResManager.loadKDString("未找到开票业务类型记录，无法同步", "AbstractInvoiceCallBackServiceImpl_3", "imc-bdm-common", new Object[0]));
            }
            // Any status other than "0", including null, blocks the cancel. The message asks for a
            // manual push of that opening, using the bill number for bill callbacks or the invoice
            // number otherwise.
            if (!"0".equals(obj.getString("callback_status"))) {
                String message = String.format(ResManager.loadKDString("请先手动回推%1$s为%2$s的开票业务", "AbstractInvoiceCallBackServiceImpl_9", "imc-bdm-common", new Object[0]), isBillCallBack ? ResManager.loadKDString("单据编号", "AbstractInvoiceCallBackServiceImpl_5", "imc-bdm-common", new Object[0]) : ResManager.loadKDString("发票号码", "AbstractInvoiceCallBackServiceImpl_6", "imc-bdm-common", new Object[0]), isBillCallBack ? callbackLog.getCallbackBillNo() : callbackLog.getInvoiceNo());
                throw new MsgException(ApiErrCodeEnum.ERROR.getCode(), message);
            }
        }

        if (LOGGER.isInfoEnabled()) {
            if (isBillCallBack) {
                LOGGER.info(String.format("当前单据编号是：%s;ID是：%s;系统来源是：%s", billOrInvoice.getString("billno"), billOrInvoice.getString("id"), billOrInvoice.getString("systemsource")));
            } else {
                LOGGER.info(String.format("当前发票号码是：%s;ID是：%s;系统来源是：%s", billOrInvoice.getString("invoiceno"), billOrInvoice.getString("id"), billOrInvoice.getString("systemsource")));
            }
        }
        return billOrInvoice;
    }


}
