/*
 * Mutable per-line holder: a line key plus three pairs of already-pushed and still-pending figures
 * for quantity, amount and local-currency amount. No getter applies a default, so each field is
 * null until its setter is called.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

public class UpdateBillItemVo {
	/**
	 * Key of the line these figures belong to; nothing in this class ties it to a parent bill's
	 * key.
	 */
	private Long pk;

	// 已冲销/已下推数量
	private BigDecimal pushNum;
	// 待冲销数量
	private BigDecimal unPushNum;

	// 已冲销 /已下推金额
	private BigDecimal pushAmt;
	// 待冲销金额
	private BigDecimal unPushAmt;

	// 已冲销本位币金额
	private BigDecimal pushLocalAmt;
	// 待冲销本位币金额
	private BigDecimal unPushLocalAmt;

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public BigDecimal getPushNum() {
		return pushNum;
	}

	public void setPushNum(BigDecimal pushNum) {
		this.pushNum = pushNum;
	}

	public BigDecimal getUnPushNum() {
		return unPushNum;
	}

	public void setUnPushNum(BigDecimal unPushNum) {
		this.unPushNum = unPushNum;
	}

	public BigDecimal getPushAmt() {
		return pushAmt;
	}

	public void setPushAmt(BigDecimal pushAmt) {
		this.pushAmt = pushAmt;
	}

	public BigDecimal getUnPushAmt() {
		return unPushAmt;
	}

	public void setUnPushAmt(BigDecimal unPushAmt) {
		this.unPushAmt = unPushAmt;
	}

	public BigDecimal getPushLocalAmt() {
		return pushLocalAmt;
	}

	public void setPushLocalAmt(BigDecimal pushLocalAmt) {
		this.pushLocalAmt = pushLocalAmt;
	}

	public BigDecimal getUnPushLocalAmt() {
		return unPushLocalAmt;
	}

	public void setUnPushLocalAmt(BigDecimal unPushLocalAmt) {
		this.unPushLocalAmt = unPushLocalAmt;
	}
}
