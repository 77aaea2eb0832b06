/*
 * Mutable bill-level holder for one bill key, its pushed and pending amounts in document and local
 * currency, and a list of UpdateBillItemVo lines. The bill totals are stored apart from the items;
 * nothing here sums or checks them against each other.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;
import java.util.List;

public class UpdateBillVo {
	// 单据主键
	private Long pk;

	// 已冲销/已下推金额
	private BigDecimal pushAmount;
	// 已冲销/已下推本位币金额
	private BigDecimal pushLocalAmount;
	// 待冲销本位币金额
	private BigDecimal unPushLocalAmount;
	// 待冲销金额
	private BigDecimal unPushAmount;

	/**
	 * Package-private, so same-package code can read or replace it without the accessors; it is
	 * null until set, and setItems keeps the caller's list reference.
	 */
	List<UpdateBillItemVo> items;

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public BigDecimal getPushAmount() {
		return pushAmount;
	}

	public void setPushAmount(BigDecimal pushAmount) {
		this.pushAmount = pushAmount;
	}

	public BigDecimal getPushLocalAmount() {
		return pushLocalAmount;
	}

	public void setPushLocalAmount(BigDecimal pushLocalAmount) {
		this.pushLocalAmount = pushLocalAmount;
	}

	public BigDecimal getUnPushLocalAmount() {
		return unPushLocalAmount;
	}

	public void setUnPushLocalAmount(BigDecimal unPushLocalAmount) {
		this.unPushLocalAmount = unPushLocalAmount;
	}

	public BigDecimal getUnPushAmount() {
		return unPushAmount;
	}

	public void setUnPushAmount(BigDecimal unPushAmount) {
		this.unPushAmount = unPushAmount;
	}

	public List<UpdateBillItemVo> getItems() {
		return items;
	}

	public void setItems(List<UpdateBillItemVo> items) {
		this.items = items;
	}

}
