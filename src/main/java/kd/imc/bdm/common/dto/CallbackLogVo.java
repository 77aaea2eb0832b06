/*
 * Plain holder for one callback log entry. It pairs the callback kind and business type with the
 * bill or invoice concerned and the target address. The type fields hold plain strings from
 * CallBackLogTypeEnum.getValue and OpenApiCallbackInterfaceCodeEnum.getCode rather than the enum
 * constants, so nothing here limits which strings can be set.
 */
package kd.imc.bdm.common.dto;

/**
 * 回调日志（invsm_callback_log）
 */
public class CallbackLogVo {

    /**
     * 回调类型，见CallBackLogTypeEnum
     */
    private String callbackType;
    /**
     * 单据或发票的主键
     */
    private Long businessFid;
    /**
     * 业务类型，见OpenApiCallbackInterfaceCodeEnum
     */
    private String businessType;
    /**
     * 回调地址
     */
    private String callbackUrl;
    /**
     * 单据编号
     */
    private String callbackBillNo;
    /**
     * 发票号码
     */
    private String invoiceNo;
    /**
     * 业务系统编码
     */
    private String businessSystemCode;

    public String getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(String callbackType) {
        this.callbackType = callbackType;
    }

    /**
     * Boxed Long, so it stays null until set; unboxing it while unset throws NullPointerException.
     */
    public Long getBusinessFid() {
        return businessFid;
    }

    public void setBusinessFid(Long businessFid) {
        this.businessFid = businessFid;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackBillNo() {
        return callbackBillNo;
    }

    public void setCallbackBillNo(String callbackBillNo) {
        this.callbackBillNo = callbackBillNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    /**
     * Business system code; BotpHelper.isFromXMY tests a code of this kind against the PMGT and
     * REPC prefixes.
     */
    public String getBusinessSystemCode() {
        return businessSystemCode;
    }

    public void setBusinessSystemCode(String businessSystemCode) {
        this.businessSystemCode = businessSystemCode;
    }
}
