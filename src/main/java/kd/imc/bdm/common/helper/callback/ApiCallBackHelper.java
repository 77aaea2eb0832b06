/*
 * Prepares and sends callbacks to a business system. invoiceDynamicConvert2InvoiceVo copies
 * sim_vatinvoice fields into an InvoiceVo, and getOriBillNoByBillInvRelation lists the related
 * original bill numbers. sendCallBackRequest posts the JSON envelope and maps the reply to a
 * CallbackResponseVo. Errors inside the request step come back as an error response rather than as
 * an exception.
 */
package kd.imc.bdm.common.helper.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.openapi.BizControlVo;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.InvoiceUtils;

/**
 * 业务系统API回调：组装发票参数并推送到业务系统的回调地址
 */
public class ApiCallBackHelper {

    /**
     * Logs each callback's url, request and response at info level, and failures at error level.
     */
    private static final Log LOGGER = LogFactory.getLog(ApiCallBackHelper.class);

    /**
     * 发票(sim_vatinvoice)转换为回调的发票信息
     */
    public static InvoiceVo invoiceDynamicConvert2InvoiceVo(DynamicObject invoice, String businessType) {
        // Each value is read by its sim_vatinvoice property name. businessType comes from the
        // caller, not from the invoice.
        InvoiceVo invoiceVo = new InvoiceVo();
        invoiceVo.setBusinessType(businessType);
        invoiceVo.setInvoiceCode(invoice.getString("invoicecode"));
        invoiceVo.setInvoiceNo(invoice.getString("invoiceno"));
        // The invoice's issuetime becomes invoiceDate.
        invoiceVo.setInvoiceDate(invoice.getDate("issuetime"));
        invoiceVo.setInvoiceType(invoice.getString("invoicetype"));
        invoiceVo.setInvoiceStatus(invoice.getString("invoicestatus"));
        invoiceVo.setIssueType(invoice.getString("issuetype"));
        invoiceVo.setOrderNo(invoice.getString("orderno"));
        invoiceVo.setBillNo(invoice.getString("billno"));
        invoiceVo.setBuyerName(invoice.getString("buyername"));
        invoiceVo.setBuyerTaxNo(invoice.getString("buyertaxno"));
        invoiceVo.setSalerName(invoice.getString("salername"));
        invoiceVo.setSalerTaxNo(invoice.getString("salertaxno"));
        invoiceVo.setInvoiceAmount(invoice.getBigDecimal("invoiceamount"));
        invoiceVo.setTotalTax(invoice.getBigDecimal("totaltax"));
        invoiceVo.setTotalAmount(invoice.getBigDecimal("totalamount"));
        invoiceVo.setCheckCode(invoice.getString("checkcode"));
        invoiceVo.setOriginalInvoiceCode(invoice.getString("originalinvoicecode"));
        invoiceVo.setOriginalInvoiceNo(invoice.getString("originalinvoiceno"));
        invoiceVo.setRemark(invoice.getString("remark"));
        // pdffileurl is passed on as read, so a missing URL stays null.
        invoiceVo.setPdfUrl(invoice.getString("pdffileurl"));
        return invoiceVo;
    }

    /**
     * 发票经开票关系(sim_bill_inv_relation)关联的原始单据编号，去重后以逗号连接
     */
    public static String getOriBillNoByBillInvRelation(DynamicObject invoice) {
        // distinct keeps first-occurrence order. Two relations to bill A and one to B give "A,B",
        // and no related bills give an empty string.
        return Arrays.stream(InvoiceUtils.queryInvoiceRelateOriBill(invoice, false)).map(b -> b.getString("billno"))
                .distinct().collect(Collectors.joining(","));
    }

    /**
     * 推送回调：{businessSystemCode, interfaceCode, data, bizControl}，
     * 业务系统返回 {errcode, description}，errcode 为 0000 表示成功。日志回调地址为空时取业务系统的回调地址
     */
    public static CallbackResponseVo sendCallBackRequest(String callbackUrl, DynamicObject businessSystem,
            CallbackLogVo callbackLog, String invoiceJson, BizControlVo bizControlVo) {
        // An explicit callbackUrl wins. Otherwise the business system's configured callbackurl is
        // used.
        String url = StringUtils.isNotBlank(callbackUrl) ? callbackUrl : businessSystem.getString("callbackurl");
        try {
            JSONObject body = new JSONObject();
            body.put("businessSystemCode", businessSystem.getString("number"));
            body.put("interfaceCode", callbackLog.getBusinessType());
            // invoiceJson is parsed back into a JSON value so that it nests as an object rather
            // than as an escaped string. Invalid JSON ends in the catch block.
            body.put("data", JSON.parse(invoiceJson));
            body.put("bizControl", bizControlVo);
            String request = body.toJSONString();
            LOGGER.info(String.format("sendCallBackRequest url:%s request:%s", url, request));
            String response = HttpUtil.doPostJson(url, null, null, request);
            LOGGER.info(String.format("sendCallBackRequest url:%s response:%s", url, response));
            // An empty or blank reply is treated as a failure with the fail code.
            if (StringUtils.isBlank(response)) {
                return CallbackResponseVo.valueOfError(ResManager.loadKDString("业务系统回调无响应",
                        "ApiCallBackHelper_0", "imc-bdm-common", new Object[0]));
            }
            JSONObject result = JSON.parseObject(response);
            String errcode = result.getString("errcode");
            // The ErrorType success code is compared with equals, so a missing errcode counts as
            // failure. On success the raw response text is kept as data.
            if (ErrorType.SUCCESS.getCode().equals(errcode)) {
                return CallbackResponseVo.valueOfSuccess(result.getString("description"), response);
            }
            // The business system's own errcode is passed through as the response code.
            return CallbackResponseVo.valueOfError(errcode, result.getString("description"));
        } catch (Exception e) {
            // Any exception, including HTTP and parse errors, is logged and turned into an error
            // response that carries the fail code and the exception message.
            LOGGER.error("sendCallBackRequest error:" + e.getMessage(), e);
            return CallbackResponseVo.valueOfError(e.getMessage());
        }
    }
}
