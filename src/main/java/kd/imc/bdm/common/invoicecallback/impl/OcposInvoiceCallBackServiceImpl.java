/*
 * Pushes an issued invoice to the OCPOS sales-order service for OCPOS sale and return orders.
 * callBack maps invoice fields, plus the file URL looked up by order number, into a flat JSON
 * object and hands it to the addInvoiceEntry business service. A blank returned string counts as
 * success, and any other text becomes the error message. getBuyerProperty supplies the A/B invoice
 * type code for that payload.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.constant.VatInvoice;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.helper.InvoiceFileUrlInfoHelper;
import kd.imc.bdm.common.helper.callback.ApiCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.model.InvoiceFileUrlInfo;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.util.RegexUtil;

/**
 * OCPOS回调接口处理
 *
 */
public class OcposInvoiceCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {


    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();
        // Only these two exact business system codes are handled; any other code, including null,
        // yields false.
        return "OCPOS_SALEORDER".equals(businessSystemCode)||"OCPOS_SALEORDER_RETURN".equals(businessSystemCode);
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject invoice) {
        JSONObject json = new JSONObject();

        json.put("billno", ApiCallBackHelper.getOriBillNoByBillInvRelation(invoice)); //订单编号
        json.put("invoicetype", getBuyerProperty(invoice));//发票类型
        json.put("invoicedatetime", invoice.getDate("issuetime"));//开票日期
        json.put("invoicetitle", invoice.getString("buyername"));//发票抬头
        json.put("invoiceamount", invoice.getBigDecimal("invoiceamount"));//发票金额
        json.put("invoicenumber", invoice.getString("invoiceno"));//发票号码
        json.put("invoicecode", invoice.getString("invoicecode"));//发票代码
        json.put("companytaxno", invoice.getString("buyertaxno"));//公司税号
        json.put("bankcardno", invoice.getString("buyerbank"));//银行卡号
        json.put("customeraddr", invoice.getString("buyeraddr"));//地址
        String orderNo = invoice.getString("orderno");
        // The PDF URL comes from the file info stored under the invoice's order number, not its
        // invoice number.
        InvoiceFileUrlInfo fileUrlInfo = InvoiceFileUrlInfoHelper.getFileUrlInfo(orderNo);
        json.put("invoicepdfurl", fileUrlInfo.getFileUrl());

        String errMsg = (String) DispatchServiceHelper.invokeBizService(
                "occ", "ocpos", "InvoiceService", "addInvoiceEntry", json);
        // The remote service reports failure by returning message text, so a blank result is the
        // only success signal.
        if (StringUtils.isBlank(errMsg)) {
            return CallbackResponseVo.valueOfSuccess(
                    ResManager.loadKDString("回调成功", "OcposInvoiceCallBackServiceImpl_0", "imc-bdm-common", new Object[0]),
                    ResManager.loadKDString("回调成功", "OcposInvoiceCallBackServiceImpl_0", "imc-bdm-common", new Object[0])
            );
        } else {
            return CallbackResponseVo.valueOfError(errMsg);
        }

    }


    /**
     * Returns "B" or "A". An explicit buyer property decides first: enterprise gives B and any
     * other value gives A. Without it, a buyer tax number matching the taxpayer-ID pattern gives
     * B; otherwise, including when the tax number is blank, the result is A.
     */
    private String getBuyerProperty(DynamicObject invoice) {
        String buyerProperty = invoice.getString("buyerproperty");

        if (StringUtils.isNotBlank(buyerProperty)) {
            // 存在购方性质，采用购方特征
            return VatInvoice.BuyerPropertyEnum.ENTERPRISE.equals(buyerProperty) ? "B" : "A";
        }
        String buyerTaxNo = invoice.getString("buyertaxno");

        if (StringUtils.isNotBlank(buyerTaxNo) && RegexUtil.isNsrsbh(buyerTaxNo)) {
            // 购方税号不为空且符合纳税人识别号正则，采用B
            return "B";
        }

        return "A";
    }
}
