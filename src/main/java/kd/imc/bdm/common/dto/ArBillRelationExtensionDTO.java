/*
 * Extends the base billing relation with foreign-currency amounts and the amounts of a discount
 * row, for writing results back to receivables. Every BigDecimal field starts at ZERO and
 * deducatedRow starts at FALSE, so a fresh object can be added into without null checks. The
 * setters accept null, which then overwrites that default.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

/**
 * 应收回写用的开票关系，含原币金额和折扣行金额
 */
public class ArBillRelationExtensionDTO extends BillRelationDTO {

    /**
     * 原币金额
     */
    private BigDecimal fromAmount = BigDecimal.ZERO;
    /**
     * 原币税额
     */
    private BigDecimal fromTax = BigDecimal.ZERO;
    /**
     * 原币价税合计
     */
    private BigDecimal fromTaxAmount = BigDecimal.ZERO;
    /**
     * 是否折扣行关系
     */
    private Boolean deducatedRow = Boolean.FALSE;
    /**
     * 折扣行金额
     */
    private BigDecimal deducatedAmount = BigDecimal.ZERO;
    /**
     * 折扣行税额
     */
    private BigDecimal deducatedTax = BigDecimal.ZERO;
    /**
     * 折扣行原币金额
     */
    private BigDecimal deducatedFromAmt = BigDecimal.ZERO;
    /**
     * 折扣行原币税额
     */
    private BigDecimal deducatedFromTax = BigDecimal.ZERO;
    /**
     * 折扣行原币价税合计
     */
    private BigDecimal deducatedFromTaxAmt = BigDecimal.ZERO;

    public BigDecimal getFromAmount() {
        return fromAmount;
    }

    /**
     * Stores the reference as given; BigDecimal values are immutable, so arithmetic on them yields
     * new objects and never changes this field.
     */
    public void setFromAmount(BigDecimal fromAmount) {
        this.fromAmount = fromAmount;
    }

    public BigDecimal getFromTax() {
        return fromTax;
    }

    public void setFromTax(BigDecimal fromTax) {
        this.fromTax = fromTax;
    }

    public BigDecimal getFromTaxAmount() {
        return fromTaxAmount;
    }

    public void setFromTaxAmount(BigDecimal fromTaxAmount) {
        this.fromTaxAmount = fromTaxAmount;
    }

    public Boolean getDeducatedRow() {
        return deducatedRow;
    }

    /**
     * Passing null leaves getDeducatedRow returning null, and unboxing that in a plain boolean
     * test throws NullPointerException.
     */
    public void setDeducatedRow(Boolean deducatedRow) {
        this.deducatedRow = deducatedRow;
    }

    /**
     * The discount figures are held apart from the amount and tax inherited from BillRelationDTO,
     * so one relation can carry both its own line values and its discount line values.
     */
    public BigDecimal getDeducatedAmount() {
        return deducatedAmount;
    }

    public void setDeducatedAmount(BigDecimal deducatedAmount) {
        this.deducatedAmount = deducatedAmount;
    }

    public BigDecimal getDeducatedTax() {
        return deducatedTax;
    }

    public void setDeducatedTax(BigDecimal deducatedTax) {
        this.deducatedTax = deducatedTax;
    }

    public BigDecimal getDeducatedFromAmt() {
        return deducatedFromAmt;
    }

    public void setDeducatedFromAmt(BigDecimal deducatedFromAmt) {
        this.deducatedFromAmt = deducatedFromAmt;
    }

    public BigDecimal getDeducatedFromTax() {
        return deducatedFromTax;
    }

    public void setDeducatedFromTax(BigDecimal deducatedFromTax) {
        this.deducatedFromTax = deducatedFromTax;
    }

    /**
     * Foreign-currency tax-inclusive total of the discount row; it defaults to ZERO like the other
     * amount fields.
     */
    public BigDecimal getDeducatedFromTaxAmt() {
        return deducatedFromTaxAmt;
    }

    public void setDeducatedFromTaxAmt(BigDecimal deducatedFromTaxAmt) {
        this.deducatedFromTaxAmt = deducatedFromTaxAmt;
    }
}
