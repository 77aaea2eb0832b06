/*
 * Top-level request for writing an invoice back to receivables. It identifies the invoice and an
 * original blue invoice, gives the status each should move to, and lists the receivables with
 * their line amounts. The from flag marks the invoice as foreign currency, which tells readers
 * whether the foreign-currency figures in each FiBotpCallBackArBillItemVo apply.
 */
package kd.imc.bdm.common.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应收BOTP回写参数
 */
public class FiBotpCallBackVo {

    /**
     * 发票代码
     */
    private String invoiceCode;
    /**
     * 发票号码
     */
    private String invoiceNo;
    /**
     * 发票需改为的状态
     */
    private String invoiceStatus;
    /**
     * 合并标识
     */
    private String mergeLable;
    /**
     * 开票日期
     */
    private Date issueDate;
    /**
     * 原蓝票代码
     */
    private String oriInvoiceCode;
    /**
     * 原蓝票号码
     */
    private String oriInvoiceNo;
    /**
     * 原蓝票需改为的状态
     */
    private String oriInvoiceStatus;
    /**
     * 是否外币
     */
    private boolean from;
    /**
     * 应收单
     */
    private List<FiBotpCallBackArBillVo> ars = new ArrayList<>();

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

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    /**
     * Merge label as the caller passes it; no format is enforced here.
     */
    public String getMergeLable() {
        return mergeLable;
    }

    public void setMergeLable(String mergeLable) {
        this.mergeLable = mergeLable;
    }

    /**
     * java.util.Date is mutable, and the reference is stored and returned as is, so altering the
     * returned Date alters this object's issue date.
     */
    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public String getOriInvoiceCode() {
        return oriInvoiceCode;
    }

    public void setOriInvoiceCode(String oriInvoiceCode) {
        this.oriInvoiceCode = oriInvoiceCode;
    }

    public String getOriInvoiceNo() {
        return oriInvoiceNo;
    }

    public void setOriInvoiceNo(String oriInvoiceNo) {
        this.oriInvoiceNo = oriInvoiceNo;
    }

    /**
     * The three ori fields stay null unless set, because nothing in this class fills them.
     */
    public String getOriInvoiceStatus() {
        return oriInvoiceStatus;
    }

    public void setOriInvoiceStatus(String oriInvoiceStatus) {
        this.oriInvoiceStatus = oriInvoiceStatus;
    }

    public boolean getFrom() {
        return from;
    }

    public void setFrom(boolean from) {
        this.from = from;
    }

    /**
     * ars starts as an empty ArrayList, so items can be added without calling the setter; setArs
     * replaces the list and may set it to null.
     */
    public List<FiBotpCallBackArBillVo> getArs() {
        return ars;
    }

    public void setArs(List<FiBotpCallBackArBillVo> ars) {
        this.ars = ars;
    }
}
