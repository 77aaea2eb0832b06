/*
 * Flat invoice record sent to business systems in callbacks. ApiCallBackHelper fills it from one
 * sim_vatinvoice row and a business type given by the caller. It holds values only, with no checks
 * or conversions.
 */
package kd.imc.bdm.common.openapi;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 回调给业务系统的发票信息
 */
public class InvoiceVo {

    /**
     * 业务类型
     */
    private String businessType;
    /**
     * 发票代码
     */
    private String invoiceCode;
    /**
     * 发票号码
     */
    private String invoiceNo;
    /**
     * 开票日期
     */
    private Date invoiceDate;
    /**
     * 发票种类
     */
    private String invoiceType;
    /**
     * 发票状态
     */
    private String invoiceStatus;
    /**
     * 开票类型：0 蓝票 1 红票
     */
    private String issueType;
    /**
     * 发票流水号
     */
    private String orderNo;
    /**
     * 单据编号
     */
    private String billNo;
    /**
     * 购方名称
     */
    private String buyerName;
    /**
     * 购方税号
     */
    private String buyerTaxNo;
    /**
     * 销方名称
     */
    private String salerName;
    /**
     * 销方税号
     */
    private String salerTaxNo;
    /**
     * 合计金额
     */
    private BigDecimal invoiceAmount;
    /**
     * 合计税额
     */
    private BigDecimal totalTax;
    /**
     * 价税合计
     */
    private BigDecimal totalAmount;
    /**
     * 校验码
     */
    private String checkCode;
    /**
     * 原发票代码
     */
    private String originalInvoiceCode;
    /**
     * 原发票号码
     */
    private String originalInvoiceNo;
    /**
     * 备注
     */
    private String remark;
    /**
     * pdf文件地址
     */
    private String pdfUrl;

    /**
     * businessType is not an invoice field; it is the value passed to
     * invoiceDynamicConvert2InvoiceVo.
     */
    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    /**
     * Read from invoicecode. RelationHelper allows this code to be blank, matching on the number
     * alone.
     */
    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    /**
     * Filled from the invoice's issuetime.
     */
    public Date getInvoiceDate() {
        return invoiceDate;
    }

    /**
     * The setter stores the given Date object itself, so later changes to that object show here.
     */
    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    /**
     * Holds issuetype as a string. RelationHelper.isRedInvoice compares the same field with
     * IssueType.RED_INVOICE.
     */
    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    /**
     * Holds the same orderno that InvoiceFileUrlInfoHelper uses to find the PDF address.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * The billno of the invoice row itself. Related original bill numbers come from
     * getOriBillNoByBillInvRelation instead.
     */
    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    /**
     * invoiceAmount, totalTax and totalAmount are copied as stored. Nothing here checks that
     * amount plus tax equals the total.
     */
    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    /**
     * Set from originalinvoicecode and originalinvoiceno. RelationHelper uses the same pair to
     * find a red invoice's blue invoice.
     */
    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Filled from pdffileurl, the same field that InvoiceFileUrlInfoHelper reads.
     */
    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
