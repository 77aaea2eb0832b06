/*
 * Builds an ordered map from invoice field names to localized labels, used to choose how
 * downloaded invoices are renamed. A new map is built on each call, so a caller may change it
 * freely, and the labels are loaded in the language current at the time of the call.
 */
package kd.imc.bdm.common.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 发票下载重命名可选字段
 */
public class FieldSelectHelper {

    /**
     * 发票(sim_vatinvoice)字段名 -> 字段名称
     */
    public static Map<String, String> getInvoiceFieldMap() {
        // LinkedHashMap keeps the twelve entries in the order they are put below, so iteration
        // yields them in that order; 16 is only the initial capacity.
        Map<String, String> map = new LinkedHashMap<>(16);
        // Each label is loaded by a numbered resource id in imc-bdm-common, and the first argument
        // supplies the default text.
        map.put("invoicecode", ResManager.loadKDString("发票代码", "FieldSelectHelper_0", "imc-bdm-common", new Object[0]));
        map.put("invoiceno", ResManager.loadKDString("发票号码", "FieldSelectHelper_1", "imc-bdm-common", new Object[0]));
        map.put("issuetime", ResManager.loadKDString("开票日期", "FieldSelectHelper_2", "imc-bdm-common", new Object[0]));
        map.put("buyername", ResManager.loadKDString("购方名称", "FieldSelectHelper_3", "imc-bdm-common", new Object[0]));
        map.put("buyertaxno", ResManager.loadKDString("购方税号", "FieldSelectHelper_4", "imc-bdm-common", new Object[0]));
        map.put("salername", ResManager.loadKDString("销方名称", "FieldSelectHelper_5", "imc-bdm-common", new Object[0]));
        map.put("salertaxno", ResManager.loadKDString("销方税号", "FieldSelectHelper_6", "imc-bdm-common", new Object[0]));
        map.put("invoiceamount", ResManager.loadKDString("合计金额", "FieldSelectHelper_7", "imc-bdm-common", new Object[0]));
        map.put("totaltax", ResManager.loadKDString("合计税额", "FieldSelectHelper_8", "imc-bdm-common", new Object[0]));
        map.put("totalamount", ResManager.loadKDString("价税合计", "FieldSelectHelper_9", "imc-bdm-common", new Object[0]));
        map.put("orderno", ResManager.loadKDString("订单号", "FieldSelectHelper_10", "imc-bdm-common", new Object[0]));
        map.put("billno", ResManager.loadKDString("单据编号", "FieldSelectHelper_11", "imc-bdm-common", new Object[0]));
        // Adding a field means one more put with the next resource id, and the key has to be a
        // sim_vatinvoice field name.
        return map;
    }
}
