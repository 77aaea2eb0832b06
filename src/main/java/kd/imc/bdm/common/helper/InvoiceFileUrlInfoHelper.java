/*
 * Looks up the pdffileurl of the sim_vatinvoice row whose orderno matches and wraps it in an
 * InvoiceFileUrlInfo. A blank order number or no matching invoice leaves the URL unset.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.model.InvoiceFileUrlInfo;

/**
 * 发票版式文件地址
 */
public class InvoiceFileUrlInfoHelper {

    /**
     * 按订单号取发票的PDF地址（pdffileurl），没有发票时地址为空
     */
    public static InvoiceFileUrlInfo getFileUrlInfo(String orderNo) {
        // Only fileUrl is ever filled here, and orderNo on the result stays unset.
        InvoiceFileUrlInfo info = new InvoiceFileUrlInfo();
        if (StringUtils.isNotBlank(orderNo)) {
            DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice", "pdffileurl",
                    new QFilter("orderno", "=", orderNo).toArray());
            if (invoice != null) {
                info.setFileUrl(invoice.getString("pdffileurl"));
            }
        }
        return info;
    }
}
