/*
 * Lists the invoice operations a callback can report, each with a code equal to its own constant
 * name; CallbackLogVo.businessType holds one of these codes.
 */
package kd.imc.bdm.common.constant;

/**
 * 开放接口回调的业务类型（business_type）
 */
public enum OpenApiCallbackInterfaceCodeEnum {

    /** 开票 */
    INVOICE_OPEN("INVOICE_OPEN"),
    /** 红冲 */
    INVOICE_RED("INVOICE_RED"),
    /** 作废 */
    INVOICE_CANCEL("INVOICE_CANCEL");

    private final String code;

    OpenApiCallbackInterfaceCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
