/*
 * Result of a write-back call: a FiBotpReplayEnum outcome and the error text. Both fields start
 * null, so a fresh instance reports neither success nor failure until replayStatus is set.
 */
package kd.imc.bdm.common.dto;

import kd.imc.bdm.common.constant.FiBotpReplayEnum;

/**
 * 应收回写接口的返回
 */
public class FiBotpCallBackReplayVo {

    /**
     * 回写结果
     */
    private FiBotpReplayEnum replayStatus;
    /**
     * 错误信息
     */
    private String errorMsg;

    public FiBotpReplayEnum getReplayStatus() {
        return replayStatus;
    }

    public void setReplayStatus(FiBotpReplayEnum replayStatus) {
        this.replayStatus = replayStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
