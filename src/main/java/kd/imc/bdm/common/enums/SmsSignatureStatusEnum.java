/*
 * Signature review states, with string checks for success and for whether resubmission is blocked.
 */
package kd.imc.bdm.common.enums;

/**
 * 短信签名审核状态（dxqm_status），与短信平台返回的state一致
 */
public enum SmsSignatureStatusEnum {

    /** 审核中 */
    AUDITTING(0),
    /** 审核成功 */
    AUDIT_SUCCESS(1),
    /** 审核失败 */
    AUDIT_FAIL(2);

    private final Integer status;

    SmsSignatureStatusEnum(Integer status) {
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
        // Only the exact text "1" counts as success; " 1", "01" and null all return false.
        return AUDIT_SUCCESS.getStatusText().equals(status);
    }

    /**
     * 审核中、审核成功不可再提交审核
     */
    public static boolean cannotSubmit(String status) {
        // Returns true for "0" or "1" and false for "2", null or any other text, so an
        // unrecognized status still allows submission.
        return AUDITTING.getStatusText().equals(status) || AUDIT_SUCCESS.getStatusText().equals(status);
    }
}
