/*
 * Carries an enterprise's issuing control limits to the business system. ApiCallBackHelper sends
 * it as the bizControl part of the callback body.
 */
package kd.imc.bdm.common.openapi;

import java.math.BigDecimal;

/**
 * 企业开票业务管控的额度信息，随回调发给业务系统
 */
public class BizControlVo {

    /**
     * 开票业务类型编码（与 IssuePolicyHelper.setBizControl 收到的 issueBizType 相同）
     */
    private String issueBizType;
    /**
     * 企业开票业务管控编码
     */
    private String bizType;
    /**
     * 当月剩余额度
     */
    private BigDecimal monthSurplusLimit;
    /**
     * 当日剩余额度
     */
    private BigDecimal daySurplusLimit;
    /**
     * 当月剩余额度是否已达预警线
     */
    private boolean warning;

    public String getIssueBizType() {
        return issueBizType;
    }

    public void setIssueBizType(String issueBizType) {
        this.issueBizType = issueBizType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * The remaining limits are BigDecimal and stay null, not zero, when never set. In that case
     * fastjson leaves them out of the serialised body.
     */
    public BigDecimal getMonthSurplusLimit() {
        return monthSurplusLimit;
    }

    public void setMonthSurplusLimit(BigDecimal monthSurplusLimit) {
        this.monthSurplusLimit = monthSurplusLimit;
    }

    public BigDecimal getDaySurplusLimit() {
        return daySurplusLimit;
    }

    public void setDaySurplusLimit(BigDecimal daySurplusLimit) {
        this.daySurplusLimit = daySurplusLimit;
    }

    /**
     * warning is a primitive, so it reads false unless it is set.
     */
    public boolean isWarning() {
        return warning;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }
}
