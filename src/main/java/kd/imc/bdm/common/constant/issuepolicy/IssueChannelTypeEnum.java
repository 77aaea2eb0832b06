/*
 * Maps each invoicing channel to the single-digit string stored in channeltype for the issue
 * policy.
 */
package kd.imc.bdm.common.constant.issuepolicy;

/**
 * 开票业务管控的开票通道类型（channeltype）
 */
public enum IssueChannelTypeEnum {

    /** 乐企渠道 */
    LQ("1"),
    /** RPA渠道 */
    RPA("2"),
    /** 盘渠道 */
    PAN("3");

    private final String code;

    IssueChannelTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
