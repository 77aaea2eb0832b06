/*
 * Two-field holder that pairs an invoice order number with its PDF file address.
 * InvoiceFileUrlInfoHelper fills only the address.
 */
package kd.imc.bdm.common.model;

/**
 * 发票文件地址
 */
public class InvoiceFileUrlInfo {

    /**
     * 发票流水号
     */
    private String orderNo;
    /**
     * 发票文件（pdf）地址
     */
    private String fileUrl;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
