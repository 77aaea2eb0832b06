/*
 * Gives each SMS settings bill state a boxed integer; SmsSettingConstant.BILL_STATUS_CANNOT_SUBMIT
 * collects the first two.
 */
package kd.imc.bdm.common.enums;

/**
 * 短信签名设置单据状态（billstatus）
 */
public enum SmsBillStatusEnum {

    /** 审核中 */
    AUDITTING(0),
    /** 审核成功 */
    AUDIT_SUCCESS(1),
    /** 审核失败 */
    AUDIT_FAIL(2);

    private final Integer status;

    SmsBillStatusEnum(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }
}
