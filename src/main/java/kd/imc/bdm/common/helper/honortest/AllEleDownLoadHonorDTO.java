/*
 * Holds one downloaded red confirmation bill, with its detail lines, as a plain mutable bean that
 * has only getters and setters and no logic. Most fields carry a BeanFieldAnnotation whose
 * dynamicFiled value names a string key. The items list also declares its element classType.
 * Eleven fields have no such key: the enter date, red invoice date, blue amounts and blue date,
 * the state and use codes, orgId, comfirmDate and paperFlag. Every value starts as null, and no
 * setter checks or converts what it receives.
 */
package kd.imc.bdm.common.helper.honortest;

import java.math.BigDecimal;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 数电下载红字确认和明细行dto
 */
public class AllEleDownLoadHonorDTO {

    /**
     * The key is a literal string, separate from the Java field name, so renaming this field
     * leaves "govuuid" unchanged; only editing the annotation value changes the key.
     */
    @BeanFieldAnnotation(dynamicFiled = "govuuid")
    private String govRedConfirmBillUuid;
    /**
     * The status is kept as a raw String with no enum or value check, so whatever code the source
     * supplies is stored as it is.
     */
    @BeanFieldAnnotation(dynamicFiled = "confirmstatus")
    private String redConfirmBillStatus;
    @BeanFieldAnnotation(dynamicFiled = "number")
    private String redConfirmBillNo;
    /**
     * This date has no annotation, so unlike its neighbours it has no dynamicFiled key; like the
     * other dates here it is a String, and no format is enforced.
     */
    private String redConfirmEnterDate;

    @BeanFieldAnnotation(dynamicFiled = "redreason")
    private String redReason;

    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyerName;

    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyerTaxNo;
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salerName;
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salerTaxNo;

    /**
     * The red invoice number, amount and tax use the keys "invoiceno", "invoiceamount" and
     * "totaltax", with no red prefix, while the blue invoice fields below use keys beginning with
     * "original".
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String redInvoiceNo;
    /**
     * Amounts are BigDecimal and may be null; no scale or sign is fixed here.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal redInvoiceAmount;
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal redTaxAmount;
    private String redInvoiceDate;

    @BeanFieldAnnotation(dynamicFiled = "originalinvoicetype")
    private String blueInvoiceType; //蓝字发票票种
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String blueInvoiceCode;
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String blueInvoiceNo;   //蓝票号码
    /**
     * enterIdentity uses the key "enteridentity", whereas the identity field further down uses
     * "applicant"; the two are separate values.
     */
    @BeanFieldAnnotation(dynamicFiled = "enteridentity")
    private String enterIdentity;
    /**
     * This field and the five after it have no dynamicFiled key, so they sit outside the annotated
     * set even though they describe the same blue invoice.
     */
    private BigDecimal blueInvoiceAmount;
    private BigDecimal blueTaxAmount;
    private String blueInvoiceDate;
    private String enterAccountStateCode;
    private String addTaxUseCode;
    private String consumerTaxUseCode;
    /**
     * The pair of special-type fields keeps the current value and the original value under the
     * keys "specialtype" and "originalspecialtype".
     */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String specialType;
    @BeanFieldAnnotation(dynamicFiled = "originalspecialtype")
    private String originalSpecialType;

    /**
     * classType names the element type of the list, which a plain List declaration cannot carry at
     * run time because of generic erasure.
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = AllEleItemDownLoadHonorDTO.class)
    private List<AllEleItemDownLoadHonorDTO> items;
    /**
     * The boxed Long may stay null, and it has no annotation key.
     */
    private Long orgId;

    /**
     * The Java name identity, its accessors getIdentity and setIdentity, and the key "applicant"
     * all differ, so searching by any one of them will not find the others.
     */
    @BeanFieldAnnotation(dynamicFiled = "applicant")
    private String identity;

    /**
     * The name comfirmDate also appears in getComfirmDate and setComfirmDate, so a rename must
     * update the callers of both.
     */
    private String comfirmDate;

    private String paperFlag;

    public String getGovRedConfirmBillUuid() {
        return govRedConfirmBillUuid;
    }

    public void setGovRedConfirmBillUuid(String govRedConfirmBillUuid) {
        this.govRedConfirmBillUuid = govRedConfirmBillUuid;
    }

    public String getRedConfirmBillStatus() {
        return redConfirmBillStatus;
    }

    public void setRedConfirmBillStatus(String redConfirmBillStatus) {
        this.redConfirmBillStatus = redConfirmBillStatus;
    }

    public String getRedConfirmBillNo() {
        return redConfirmBillNo;
    }

    public void setRedConfirmBillNo(String redConfirmBillNo) {
        this.redConfirmBillNo = redConfirmBillNo;
    }

    public String getRedConfirmEnterDate() {
        return redConfirmEnterDate;
    }

    public void setRedConfirmEnterDate(String redConfirmEnterDate) {
        this.redConfirmEnterDate = redConfirmEnterDate;
    }

    public String getRedReason() {
        return redReason;
    }

    public void setRedReason(String redReason) {
        this.redReason = redReason;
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

    public String getRedInvoiceNo() {
        return redInvoiceNo;
    }

    public void setRedInvoiceNo(String redInvoiceNo) {
        this.redInvoiceNo = redInvoiceNo;
    }

    public BigDecimal getRedInvoiceAmount() {
        return redInvoiceAmount;
    }

    public void setRedInvoiceAmount(BigDecimal redInvoiceAmount) {
        this.redInvoiceAmount = redInvoiceAmount;
    }

    public BigDecimal getRedTaxAmount() {
        return redTaxAmount;
    }

    public void setRedTaxAmount(BigDecimal redTaxAmount) {
        this.redTaxAmount = redTaxAmount;
    }

    public String getRedInvoiceDate() {
        return redInvoiceDate;
    }

    public void setRedInvoiceDate(String redInvoiceDate) {
        this.redInvoiceDate = redInvoiceDate;
    }

    public String getBlueInvoiceType() {
        return blueInvoiceType;
    }

    public void setBlueInvoiceType(String blueInvoiceType) {
        this.blueInvoiceType = blueInvoiceType;
    }

    public String getBlueInvoiceCode() {
        return blueInvoiceCode;
    }

    public void setBlueInvoiceCode(String blueInvoiceCode) {
        this.blueInvoiceCode = blueInvoiceCode;
    }

    public String getBlueInvoiceNo() {
        return blueInvoiceNo;
    }

    public void setBlueInvoiceNo(String blueInvoiceNo) {
        this.blueInvoiceNo = blueInvoiceNo;
    }

    public BigDecimal getBlueInvoiceAmount() {
        return blueInvoiceAmount;
    }

    public void setBlueInvoiceAmount(BigDecimal blueInvoiceAmount) {
        this.blueInvoiceAmount = blueInvoiceAmount;
    }

    public BigDecimal getBlueTaxAmount() {
        return blueTaxAmount;
    }

    public void setBlueTaxAmount(BigDecimal blueTaxAmount) {
        this.blueTaxAmount = blueTaxAmount;
    }

    public String getBlueInvoiceDate() {
        return blueInvoiceDate;
    }

    public void setBlueInvoiceDate(String blueInvoiceDate) {
        this.blueInvoiceDate = blueInvoiceDate;
    }

    public String getEnterAccountStateCode() {
        return enterAccountStateCode;
    }

    public void setEnterAccountStateCode(String enterAccountStateCode) {
        this.enterAccountStateCode = enterAccountStateCode;
    }

    public String getAddTaxUseCode() {
        return addTaxUseCode;
    }

    public void setAddTaxUseCode(String addTaxUseCode) {
        this.addTaxUseCode = addTaxUseCode;
    }

    public String getConsumerTaxUseCode() {
        return consumerTaxUseCode;
    }

    public void setConsumerTaxUseCode(String consumerTaxUseCode) {
        this.consumerTaxUseCode = consumerTaxUseCode;
    }

    /**
     * Returns the stored list reference itself, not a copy, so a caller's changes to it are seen
     * by this object.
     */
    public List<AllEleItemDownLoadHonorDTO> getItems() {
        return items;
    }

    /**
     * Stores the given reference as is; a null argument leaves items null rather than empty.
     */
    public void setItems(List<AllEleItemDownLoadHonorDTO> items) {
        this.items = items;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getEnterIdentity() {
        return enterIdentity;
    }

    public void setEnterIdentity(String enterIdentity) {
        this.enterIdentity = enterIdentity;
    }

    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public String getOriginalSpecialType() {
        return originalSpecialType;
    }

    public void setOriginalSpecialType(String originalSpecialType) {
        this.originalSpecialType = originalSpecialType;
    }

    public String getComfirmDate() {
        return comfirmDate;
    }

    public void setComfirmDate(String comfirmDate) {
        this.comfirmDate = comfirmDate;
    }

    public String getPaperFlag() {
        return paperFlag;
    }

    public void setPaperFlag(String paperFlag) {
        this.paperFlag = paperFlag;
    }
}
