/*
 * Default callback route. It sends one invoice, or every invoice linked to a bill, as JSON to the
 * callback URL of a business system registered in bdm_business_system. support picks this route
 * only for callback types other than fillin and allCallback, and only when the log's system code
 * is registered. callBack looks the system up again and fails if it is missing. The payload is
 * built according to the callback type, then sendCallBackRequest posts it together with the issue
 * policy's business control for the same record. Failures come back as error responses instead of
 * exceptions.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.IssuePolicyHelper;
import kd.imc.bdm.common.helper.callback.ApiCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.PropertieUtil;

/**
 * API回调接口处理入口（默认实现）：向已注册业务系统(bdm_business_system)的回调地址推送发票；
 * 单据回调时推送单据的全部发票
 */
public class InvoiceCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(InvoiceCallBackServiceImpl.class);

    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        // A null callback type passes both type checks, because equals is called on the enum value
        // rather than on callbackType.
        String callbackType = callbackLogVo.getCallbackType();
        return !CallBackLogTypeEnum.fillin.getValue().equals(callbackType)
                && !CallBackLogTypeEnum.allCallback.getValue().equals(callbackType)
                && CallbackHelperUtil.getBusinessSystemByCode(callbackLogVo.getBusinessSystemCode()) != null;
    }

    /**
     * 取回调日志的业务系统，未注册时报错
     */
    public DynamicObject checkCallBackForBusinessSystem(CallbackLogVo callbackLogVo) {
        // callBack calls this before building any payload, so an unregistered system fails before
        // any invoice is loaded or converted.
        DynamicObject businessSystem = CallbackHelperUtil.getBusinessSystemByCode(callbackLogVo.getBusinessSystemCode());
        if (businessSystem == null) {
            throw new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("业务系统%s未注册，无法回调",
                    "InvoiceCallBackServiceImpl_0", "imc-bdm-common", new Object[0]), callbackLogVo.getBusinessSystemCode()));
        }
        return businessSystem;
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject billOrInvoice) {
        try {
            DynamicObject businessSystem = checkCallBackForBusinessSystem(callbackLogVo);
            String json;
            // Bill and allCallback types both push the bill's whole invoice list as a JSON array.
            // Any other type pushes the single record as one JSON object.
            if (CallBackLogTypeEnum.bill.getValue().equals(callbackLogVo.getCallbackType())
                    || CallBackLogTypeEnum.allCallback.getValue().equals(callbackLogVo.getCallbackType())) {
                List<InvoiceVo> invoiceVos = getBillInvoiceVos(billOrInvoice, callbackLogVo.getBusinessType());
                // A bill with no related invoice returns an error response naming its billno, so
                // an empty array is never posted.
                if (invoiceVos.isEmpty()) {
                    return CallbackResponseVo.valueOfError(String.format(ResManager.loadKDString("单据%s没有已开发票，无法回调",
                            "InvoiceCallBackServiceImpl_1", "imc-bdm-common", new Object[0]), billOrInvoice.getString("billno")));
                }
                json = JSON.toJSONString(invoiceVos);
            } else {
                InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(billOrInvoice, callbackLogVo.getBusinessType());
                // On the single-invoice path the bill number comes from that invoice's
                // bill-invoice relation. On the bill path, each invoice is stamped with the bill's
                // own billno instead.
                invoiceVo.setBillNo(ApiCallBackHelper.getOriBillNoByBillInvRelation(billOrInvoice));
                json = JSON.toJSONString(invoiceVo);
            }
            return ApiCallBackHelper.sendCallBackRequest(callbackLogVo.getCallbackUrl(), businessSystem, callbackLogVo,
                    json, IssuePolicyHelper.getBizControlVo(billOrInvoice));
        } catch (MsgException e) {
            LOGGER.error("InvoiceCallBackServiceImpl callBack:" + e.getErrorMsg(), e);
            return CallbackResponseVo.valueOfError(e.getErrorMsg());
        } catch (Exception e) {
            LOGGER.error("InvoiceCallBackServiceImpl callBack:" + e.getMessage(), e);
            return CallbackResponseVo.valueOfError(e.getMessage());
        }
    }

    /**
     * 单据经开票关系(sim_bill_inv_relation)关联的发票，单据编号取该单据的
     */
    private List<InvoiceVo> getBillInvoiceVos(DynamicObject bill, String businessType) {
        // Only tbillid is loaded, taken from relation rows whose sbillid equals the bill's primary
        // key.
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "tbillid",
                new QFilter("sbillid", "=", bill.getPkValue()).toArray());
        // distinct drops repeated invoice ids when several relation rows point at the same
        // invoice. When there are no relation rows, invoicePks is empty.
        Object[] invoicePks = Arrays.stream(relations).map(r -> r.get("tbillid")).distinct().toArray();
        // Every property of sim_vatinvoice is requested, as a comma-separated list, so the
        // converter has all invoice fields available.
        DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice"), new QFilter("id", "in", invoicePks).toArray());
        List<InvoiceVo> invoiceVos = new ArrayList<>(invoices.length);
        for (DynamicObject invoice : invoices) {
            InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoice, businessType);
            invoiceVo.setBillNo(bill.getString("billno"));
            invoiceVos.add(invoiceVo);
        }
        return invoiceVos;
    }
}
