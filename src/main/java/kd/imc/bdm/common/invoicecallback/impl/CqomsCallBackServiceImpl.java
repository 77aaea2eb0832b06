/*
 * Sends invoice callbacks to the business system coded "CQOMS". callBack and errorCallBack both
 * build the map in convertToParam and dispatch it to invoiceYunCallBack of InvoiceCallBackService
 * in "occ"/"oeoms". The map holds the business type as interfaceCode and an InvoiceVo as JSON
 * under data. errorCallBack adds errorMsg. The "success" flag of the reply picks a success or fail
 * response, and exceptions are turned into fail responses.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.constant.FiBotpReplayEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.helper.callback.ApiCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;

public class CqomsCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {

    private static Log LOGGER = LogFactory.getLog(CqomsCallBackServiceImpl.class);

    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();

        // Exact, case-sensitive match; a null code returns false.
        return "CQOMS".equals(businessSystemCode);
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject invoice) {
        try {
            final Map<String, Object> invoiceMap = convertToParam(callbackLogVo.getBusinessType(), invoice);

            final JSONObject invokeResult =
                    (JSONObject) DispatchServiceHelper.invokeBizService("occ", "oeoms", "InvoiceCallBackService", "invoiceYunCallBack", invoiceMap);

            // getBoolean returns a Boolean, so a missing flag or a null result throws while
            // unboxing and is turned into a fail response by the catch.
            if (invokeResult.getBoolean("success")) {
                LOGGER.info("callBack sendCallBackMsgToCQOMS  success");
                return CallbackResponseVo.valueOfSuccess(String.valueOf(FiBotpReplayEnum.Success.getCode()), invokeResult.getString("message"));
            } else {
                LOGGER.info(String.format("回调失败:%s,invoiceMap,apiResult:%s", SerializationUtils.toJsonString(invoiceMap), SerializationUtils.toJsonString(invokeResult)));
                return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), invokeResult.getString("message"));
            }
        } catch (Exception e) {
            LOGGER.error("CqomsCallBackServiceImpl sendCallBackMsg:" + e.getMessage(), e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), e.getMessage());
        }

    }

    public Map<String, Object> convertToParam(String businessType, DynamicObject invoice) {
        // Sized for interfaceCode and data; errorCallBack adds errorMsg as a third key.
        final Map<String, Object> invoiceMap = Maps.newHashMapWithExpectedSize(2);
        invoiceMap.put("interfaceCode", businessType);
        //组装回调参数
        InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoice, businessType);
        // Replaces the bill number with the original bill number found through the bill-invoice
        // relation.
        invoiceVo.setBillNo(ApiCallBackHelper.getOriBillNoByBillInvRelation(invoice));

        // Converts the VO into a JSON structure, so the map carries JSON rather than the bean
        // itself.
        final Object data = JSONObject.toJSON(invoiceVo);
        invoiceMap.put("data", data);

        LOGGER.info(String.format("sendCallBackMsgToCQOMS  invoice:%s", SerializationUtils.toJsonString(data)));

        return invoiceMap;
    }

    /**
     * Sends the same payload as callBack plus errorMsg, but takes the business type directly
     * instead of a callback log; the interface does not declare it.
     */
    public CallbackResponseVo errorCallBack(String businessType, DynamicObject invoice, String errorMsg) {

        try {
            final Map<String, Object> invoiceMap = convertToParam(businessType, invoice);
            invoiceMap.put("errorMsg", errorMsg);

            final JSONObject invokeResult =
                    (JSONObject) DispatchServiceHelper.invokeBizService("occ", "oeoms", "InvoiceCallBackService", "invoiceYunCallBack", invoiceMap);


            if (invokeResult.getBoolean("success")) {
                LOGGER.info("errorCallBack sendCallBackMsgToCQOMS  success");
                return CallbackResponseVo.valueOfSuccess(String.valueOf(FiBotpReplayEnum.Success.getCode()), invokeResult.getString("message"));
            } else {
                LOGGER.info(String.format("errorCallBack 回调失败:%s,invoiceMap,apiResult:%s", SerializationUtils.toJsonString(invoiceMap), SerializationUtils.toJsonString(invokeResult)));
                return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), invokeResult.getString("message"));
            }
        } catch (Exception e) {
            LOGGER.error("errorCallBack CqomsCallBackServiceImpl sendCallBackMsg:" + e.getMessage(), e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), e.getMessage());
        }


    }

}
