/*
 * Writes invoice results back to project-cloud or real-estate-cloud contracts for business systems
 * that BotpHelper.isFromXMY accepts. callBack reloads the invoice by seller tax number, code and
 * number, collects its related original bills, and sends one parameter object to the contract
 * service chosen by the invoice's system source. The returned errorcode maps to a success or fail
 * response, and exceptions become fail responses.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.constant.FiBotpReplayEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.util.InvoiceUtils;

/**
 * 项目云/地产云系统对接的回调接口处理入口（默认实现）
 */
public class ProjectCloudCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(ProjectCloudCallBackServiceImpl.class);

    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();
        return BotpHelper.isFromXMY(businessSystemCode);
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject invoice) {

        try {
            JSONObject param = new JSONObject();
            Object invoiceCode = invoice.get("invoicecode");
            Object invoiceNo = invoice.get("invoiceno");
            LOGGER.info("ProjectCloudCallBackServiceImpl:" + invoiceCode + invoiceNo);
            String sellerTaxNo = invoice.getString("salertaxno");
            DynamicObject[] invoices = InvoiceUtils.getInvoice(sellerTaxNo, invoice.get("invoicecode"), invoice.get("invoiceno"));
            // A missing invoice raises KDBizException, which the catch below converts into a fail
            // response carrying this message.
            if(null ==invoices ||invoices.length <=0){
                throw new KDBizException(ResManager.loadKDString("发票未找到", "ProjectCloudCallBackServiceImpl_0", "imc-bdm-common", new Object[0]));
            }
            // When several invoices match, the first one returned is used, and every later read,
            // including system source and related bills, comes from it rather than from the
            // passed-in invoice.
            invoice = invoices[0];


            String systemSource = invoice.getString("systemsource");

            setBillInfo(invoice, param);
            String invoiceStr = SerializationUtils.toJsonString(invoice);

            // The serialized string is parsed back into a JSONObject so that invoiceData travels
            // as a nested object rather than as an escaped string.
            param.put("invoiceData", JSONObject.parseObject(invoiceStr));
            LOGGER.info("ProjectCloudCallBackResult:" + param.toJSONString());

            // 项目云单据走项目云合同服务，其余走地产云服务
            JSONObject jsonObject;
            // A system source containing PMGT_BILL routes to the project-cloud contract service;
            // every other source goes to the real-estate service with the same parameter shape.
            if (systemSource.contains("PMGT_BILL")) {
                jsonObject = (JSONObject) DispatchServiceHelper.invokeBizService("pmgt", "pmct", "ContractService", "updateContractInvoiceInfo", param);
            } else {
                jsonObject = (JSONObject) DispatchServiceHelper.invokeBizService("repc", "renpcon", "IRenpInvoiceService", "updateContractInvoiceInfo", param);
            }

            // Success is decided only by errorcode equalling the SUCCESS code; on failure the
            // service's errormsg is passed back.
            if (ErrorType.SUCCESS.getCode().equals(jsonObject.get("errorcode"))) {
                return CallbackResponseVo.valueOfSuccess(ErrorType.SUCCESS.getName(), FiBotpReplayEnum.Success.getStatus());
            } else {
                return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), jsonObject.getString("errormsg"));
            }

        } catch (Exception e) {
            LOGGER.error("callBackProjectCloudOrEstateCloudError:" + e.getMessage(), e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), e.getMessage());
        } catch (Throwable e) {
            LOGGER.error("回写应收业务处理失败:" + e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Each original bill related to the invoice becomes one BillInfos entry with its billno,
     * systemsource and contractno; with no related bills the array stays empty.
     */
    private void setBillInfo(DynamicObject invoice, JSONObject param) {
        JSONArray jsonArray = new JSONArray();
        param.put("BillInfos", jsonArray);
        DynamicObject[] oriBills = InvoiceUtils.queryInvoiceRelateOriBill(invoice, true);
        for (DynamicObject oriBill : oriBills) {
            JSONObject bill = new JSONObject();
            bill.put("billno", oriBill.getString("billno"));
            bill.put("systemsource", oriBill.getString("systemsource"));
            bill.put("contractno", oriBill.getString("contractno"));
            jsonArray.add(bill);
        }

    }

}
