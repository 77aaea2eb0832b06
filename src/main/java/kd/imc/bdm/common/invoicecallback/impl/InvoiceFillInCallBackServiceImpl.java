/*
 * Handles the fill-in callback for invoices whose business system is registered: it validates the
 * callback's business system, turns the invoice into an InvoiceVo, attaches the bill numbers of
 * linked add-invoice bills, and posts the resulting JSON to the callback URL together with the
 * invoice's business-control settings.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.IssuePolicyHelper;
import kd.imc.bdm.common.helper.callback.ApiCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.openapi.BizControlVo;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.util.CallbackHelperUtil;

/**
 * 填开回调接口处理入口（默认实现）
 *
 */
public class InvoiceFillInCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {
    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        // Both conditions must hold: the log's callback type must be the fill-in type, and its
        // business system code must resolve to a configured business system.
        return CallBackLogTypeEnum.fillin.getValue().equals(callbackLogVo.getCallbackType()) &&
                CallbackHelperUtil.getBusinessSystemByCode(callbackLogVo.getBusinessSystemCode()) != null;
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLog, DynamicObject invoice) {
        // Validation is delegated to a fresh InvoiceCallBackServiceImpl instance, and the business
        // system it returns is passed through to the request sender.
        DynamicObject businessSystem = new InvoiceCallBackServiceImpl().checkCallBackForBusinessSystem(callbackLog);
        InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoice, callbackLog.getBusinessType());
        DynamicObject[] bills = BusinessDataServiceHelper.load("sim_bill_add_invoice", "billno",
                new QFilter("invoiceid", "=", invoice.getPkValue().toString()).toArray());
        // Bill numbers are de-duplicated and comma-joined, so rows A, A, B give "A,B"; with no
        // matching rows the value is an empty string.
        invoiceVo.setBillNo(Arrays.stream(bills).map(b -> b.getString("billno")).distinct().collect(Collectors.joining(",")));

        BizControlVo bizControlVo = IssuePolicyHelper.getBizControlVo(invoice);
        return ApiCallBackHelper.sendCallBackRequest(callbackLog.getCallbackUrl(),
                businessSystem, callbackLog, JSON.toJSONString(invoiceVo), bizControlVo);
    }
}
