/*
 * Handles invoice callbacks for the AR_INVOICE business system. It converts the invoice to an
 * InvoiceVo, sets the originating bill number from the bill-invoice relation, and hands the JSON
 * to the receivables service through a dispatched business-service call. The reply is read as a
 * JSON object with success and message, and becomes a success or failure CallbackResponseVo
 * carrying the matching FiBotpReplayEnum code. Any exception along the way is logged and turned
 * into a failure response.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.constant.FiBotpReplayEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.helper.callback.ApiCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;

/**
 * 财务云发票回调（业务系统编码 AR_INVOICE）：发票交给应收(fi/ar)的 InvoiceCallBackService.invoiceCallBack，
 * 应收返回 {success, message}
 */
public class FiInvoiceCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(FiInvoiceCallBackServiceImpl.class);

    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        return "AR_INVOICE".equals(callbackLogVo.getBusinessSystemCode());
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject invoice) {
        try {
            InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoice, callbackLogVo.getBusinessType());
            invoiceVo.setBillNo(ApiCallBackHelper.getOriBillNoByBillInvRelation(invoice));
            String json = JSON.toJSONString(invoiceVo);
            LOGGER.info("FiInvoiceCallBackServiceImpl invoice:" + json);
            Object result = DispatchServiceHelper.invokeBizService("fi", "ar", "InvoiceCallBackService", "invoiceCallBack", json);
            // The service may answer with a JSON string or with an object: strings are parsed, and
            // anything else goes through JSON.toJSON and a cast. A reply that does not become a
            // JSON object therefore fails the cast and lands in the catch. A null result gives a
            // null reply.
            JSONObject reply = result instanceof String ? JSON.parseObject((String) result) : (JSONObject) JSON.toJSON(result);
            LOGGER.info("FiInvoiceCallBackServiceImpl result:" + reply);
            if (reply != null && reply.getBooleanValue("success")) {
                return CallbackResponseVo.valueOfSuccess(String.valueOf(FiBotpReplayEnum.Success.getCode()), reply.getString("message"));
            }
            // A null reply and a reply with success false both give a failure; only the null case
            // carries no message.
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), reply == null ? null : reply.getString("message"));
        } catch (Exception e) {
            LOGGER.error("FiInvoiceCallBackServiceImpl callBack:" + e.getMessage(), e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), e.getMessage());
        }
    }
}
