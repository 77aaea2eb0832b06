/*
 * Repairs a stored invoice in two stages. repairPdf queries the invoice through
 * ComponentServiceHelper and writes the returned checkcode and secret back into the record.
 * repairIsmcInvoiceData then sends a "RepairInvoice" request through RequestUtils.
 * repairImcAndIsmcData runs both stages in one transaction handle, reloading the invoice between
 * them, and marks rollback on failure. recreateInvoiceFile runs only the second stage. In both
 * paths, the not-found error code deletes matching sim_repair_invoice rows.
 * asyncRepairImcAndIsmcData runs the full repair on a thread pool.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.RequestUtils;

public class DataRepairHelper {
    private static final Log LOGGER = LogFactory.getLog(DataRepairHelper.class);


    public static final String SECRET = "secret";

    /**
     * 通过组件查询发票，回写checkcode和skm
     */
    public static MsgResponse repairPdf(final DynamicObject invoice) {
        // The result starts as FAIL and flips to SUCCESS only when errcode is "7011"; no error
        // message is ever set.
        MsgResponse componentResponse = new MsgResponse();
        componentResponse.setErrorCode(ErrorType.FAIL.getCode());
        String requestData = buildComponetRequest5(invoice);
        JSONObject json;
        // Under unit test, a canned reply with errcode "7011" and an empty sjd drives the
        // write-back path without a network call. Both fields are then set to null.
        if (UnitTestHelper.isUnitTest()) {
            json = new JSONObject();
            json.put("errcode", "7011");
            JSONObject sjd = new JSONObject();
            json.put("sjd", sjd);
        } else {
            // The device number in "jqbh" selects the address. A MsgException from doPost is not
            // caught here and propagates to the caller.
            json = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(invoice.getString("jqbh")), requestData);
        }
        // Any other errcode leaves the invoice unmodified and unsaved.
        if ("7011".equals(json.getString("errcode"))) {
            JSONObject sjd = json.getJSONObject("sjd");
            // 返回的checkcode和secret回写到发票
            Object checkCode = sjd.get("checkcode");
            invoice.set("checkcode", checkCode);
            String skm = sjd.getString(SECRET);
            invoice.set("skm", skm);
            SaveServiceHelper.update(new DynamicObject[]{invoice});
            componentResponse.setErrorCode(ErrorType.SUCCESS.getCode());
        }
        return componentResponse;
    }



    /**
     * Builds a query request, for example {"czlx":<INVOICE_QUERY
     * code>,"sjd":{"kpzl":...,"fpdm":code,"fphm":number},"hxbzdh":terminal}.
     */
    public static String buildComponetRequest5(DynamicObject invoice) {
        JSONObject json = new JSONObject();
        json.put("czlx", ComponentInterfaceTypeEnum.INVOICE_QUERY.getCzlx());
        JSONObject sjd = new JSONObject();
        sjd.put("kpzl", InvoiceType.getTypeCodeHx(invoice.getString("invoicetype")));
        sjd.put("fpdm", invoice.getString("invoicecode"));
        sjd.put("fphm", invoice.getString("invoiceno"));
        json.put("sjd", sjd);
        // An empty terminal number is sent as "".
        json.put("hxbzdh", StringUtils.isEmpty(invoice.getString("terminalno")) ? "" : invoice.getString("terminalno"));
        return json.toString();
    }


    public static MsgResponse repairIsmcInvoiceData(DynamicObject invoiceDynamicObject) {
        // 虚拟ukey所开发票不支持修复
        if (!"3".equals(invoiceDynamicObject.getString("issuesource"))) {
            // The caller's object is modified: a loaded org reference is replaced by its id so the
            // request carries a plain value.
            if (invoiceDynamicObject.get("orgid") instanceof DynamicObject) {
                invoiceDynamicObject.set("orgid", invoiceDynamicObject.getDynamicObject("orgid").get("id"));
            }
            // The invoice's orderno is passed alongside the "RepairInvoice" name and a one-element
            // list holding this invoice.
            MsgResponse msgResponse = RequestUtils.doRequest(
                    invoiceDynamicObject.getString("orderno"),
                    "RepairInvoice",
                    Collections.singletonList(invoiceDynamicObject));
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("imc_sync_component_invoice_" + msgResponse.getErrorMsg());
            }
            return msgResponse;
        }
        MsgResponse response = new MsgResponse();
        response.setErrorCode("0001");
        response.setErrorMsg("虚拟ukey所开发票不支持修复");
        return response;
    }

    /**
     * 异步修复发票云和税控系统云的发票数据
     */
    public static void asyncRepairImcAndIsmcData(DynamicObject invoice) {
        // The returned MsgResponse is discarded, so callers get no result from the asynchronous
        // run.
        ThreadPools.executeOnceIncludeRequestContext("saveDeviceStockData", () ->repairImcAndIsmcData(invoice));
    }

    /**
     * 调用repairPdf，成功后请求税控系统云重新生成发票文件；税控系统云不存在该发票时删除修复记录，其他失败时回滚事务
     */
    public static MsgResponse repairImcAndIsmcData(DynamicObject invoice) {
        MsgResponse result = new MsgResponse();
        String invoiceCode = invoice.getString("invoicecode");
        String invoiceNo = invoice.getString("invoiceno");
        // The repairPdf update and the delete of repair records below run under this handle. The
        // catch marks it for rollback on any failure.
        try (TXHandle tx = TX.required()) {
            try {
                MsgResponse imcResponse = DataRepairHelper.repairPdf(invoice);
                // A failed first stage becomes an exception so the catch marks rollback before the
                // second stage runs.
                if (!ErrorType.SUCCESS.getCode().equals(imcResponse.getErrorCode())) {
                    throw new KDBizException(imcResponse.getErrorMsg());
                }
                LOGGER.info(String.format("发票代码：%s,发票号码:%s完成发票云数据修复", invoiceCode, invoiceNo));
                // 重新加载最新的发票信息
                invoice = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
                MsgResponse ismcResponse = repairIsmcInvoiceData(invoice);
                // A not-found result deletes repair rows matching code and number, and returns
                // without marking rollback, so the first-stage write-back is kept.
                if (ErrorType.DATA_NOT_FOUND_IN_ISMC.getCode().equals(ismcResponse.getErrorCode())) {
                    QFilter invoiceFilter = new QFilter("invoicecode", "=", invoiceCode).and("invoiceno", "=", invoiceNo);
                    DeleteServiceHelper.delete("sim_repair_invoice", invoiceFilter.toArray());
                    return ismcResponse;
                }
                if (!ErrorType.SUCCESS.getCode().equals(ismcResponse.getErrorCode())) {
                    throw new Exception(ismcResponse.getErrorMsg());
                }
                LOGGER.info(String.format("发票代码：%s,发票号码:%s完成发票云数据修复和税控系统云数据修复，并发送税控系统云重新生成发票文件的消息", invoiceCode, invoiceNo));
                return ismcResponse;
            } catch (Throwable e) {
                tx.markRollback();
                LOGGER.error("发票修复失败，触发事务回滚", e);
                result.setErrorCode(ErrorType.FAIL.getCode());
                result.setErrorMsg(e.getMessage());
                return result;
            }
        }
    }

    /**
     * 只重新生成发票文件
     */
    public static MsgResponse recreateInvoiceFile(DynamicObject invoice) {
        // Runs without a transaction handle, and only the second stage.
        MsgResponse result = new MsgResponse();
        try {
            MsgResponse ismcResponse = repairIsmcInvoiceData(invoice);
            //处理通政服务3333不存在的情况，删除掉，避免单据里面能看到
            if(ErrorType.DATA_NOT_FOUND_IN_ISMC.getCode().equals(ismcResponse.getErrorCode())){
                // Unlike the full repair, which matches on code and number, this deletes repair
                // rows by orderno.
                deleteRepairData(invoice);
                return ismcResponse;
            }
            if (!ErrorType.SUCCESS.getCode().equals(ismcResponse.getErrorCode())) {
                throw new Exception(ismcResponse.getErrorMsg());
            }
            return ismcResponse;
        } catch (Exception e) {
            LOGGER.error("发票修复失败", e);
            result.setErrorCode(ErrorType.FAIL.getCode());
            result.setErrorMsg(e.getMessage());
            return result;
        } catch (Throwable t) {
            LOGGER.error("发票修复失败", t);
            throw t;
        }
    }
    /**
     * 删除通政未找到的数据
     */
    private static void deleteRepairData(DynamicObject invoice) {
        QFilter orderNoFilter =  new QFilter("orderno", "=", invoice.getString("orderno"));
        DeleteServiceHelper.delete("sim_repair_invoice", orderNoFilter.toArray());
    }
}
