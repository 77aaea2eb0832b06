/*
 * Base relation linking one source detail line to one target detail line, with the amount, tax and
 * quantity carried across. The accessor names, such as getsBillId and settBillId, keep the field's
 * lowercase first letter right after get and set. Renaming them changes the property names that
 * JSON tools derive from the accessors.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

/**
 * 开票关系（源单明细 -> 目标单据明细），以JSON回传业务系统
 */
public class BillRelationDTO {

    /**
     * 源单id
     */
    private Long sBillId;
    /**
     * 源单明细id
     */
    private Long sDetailId;
    /**
     * 目标单据id
     */
    private Long tBillId;
    /**
     * 目标单据明细id
     */
    private Long tDetailId;
    /**
     * 金额
     */
    private BigDecimal amount = BigDecimal.ZERO;
    /**
     * 税额
     */
    private BigDecimal tax = BigDecimal.ZERO;
    /**
     * 数量
     */
    private BigDecimal num = BigDecimal.ZERO;

    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
    }

    public Long getsDetailId() {
        return sDetailId;
    }

    public void setsDetailId(Long sDetailId) {
        this.sDetailId = sDetailId;
    }

    public Long gettBillId() {
        return tBillId;
    }

    public void settBillId(Long tBillId) {
        this.tBillId = tBillId;
    }

    public Long gettDetailId() {
        return tDetailId;
    }

    public void settDetailId(Long tDetailId) {
        this.tDetailId = tDetailId;
    }

    /**
     * Amount, tax and num start at ZERO, so relations can be summed without null checks; only a
     * setter called with null makes them null.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }
}
