/*
 * Gives each AR write-back outcome both a string code and a lowercase status word;
 * FiBotpCallBackReplayVo carries one of these constants as its result.
 */
package kd.imc.bdm.common.constant;

/**
 * 应收单回写结果（replayStatus）
 */
public enum FiBotpReplayEnum {

    Success("0", "success"),
    fail("1", "fail");

    private final String code;
    private final String status;

    FiBotpReplayEnum(String code, String status) {
        this.code = code;
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
