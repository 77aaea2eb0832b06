/*
 * Maps template review states to integers and offers a string form for comparing with text status
 * values.
 */
package kd.imc.bdm.common.enums;

/**
 * 短信内容模板审核状态（dxnr_status），与短信平台返回的state一致
 */
public enum SmsModuleStatusEnum {

    /** 审核中 */
    AUDITTING(0),
    /** 审核成功 */
    AUDIT_SUCCESS(1),
    /** 审核失败 */
    AUDIT_FAIL(2);

    private final Integer status;

    SmsModuleStatusEnum(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusText() {
        return String.valueOf(status);
    }

    /**
     * 是否审核成功
     */
    public static boolean validStatus(String status) {
        // Compares against "1". Because equals runs on the constant's text, a null status returns
        // false instead of throwing.
        return AUDIT_SUCCESS.getStatusText().equals(status);
    }
}
