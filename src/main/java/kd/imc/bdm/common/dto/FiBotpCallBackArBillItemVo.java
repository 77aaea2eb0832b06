/*
 * Describes the write-back for one receivable line: the line key, whether its source bill is
 * closed, and the quantity plus the local and foreign-currency amount, tax and total to apply.
 * Unlike BillRelationDTO, these BigDecimal fields have no default value. Each stays null until
 * set, so callers that sum them must handle null. FiBotpCallBackArBillVo groups these items per
 * receivable.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

/**
 * 应收单明细回写数量与金额
 */
public class FiBotpCallBackArBillItemVo {

    /**
     * 应收单明细id
     */
    private Long entryPk;
    /**
     * 原始单据是否已关闭
     */
    private boolean closed;
    /**
     * 回写数量
     */
    private BigDecimal influenceNum;
    /**
     * 回写金额
     */
    private BigDecimal influenceAmount;
    /**
     * 回写税额
     */
    private BigDecimal influencetax;
    /**
     * 回写价税合计
     */
    private BigDecimal influenceAmountIncludeTax;
    /**
     * 回写原币金额
     */
    private BigDecimal influenceFromAmount;
    /**
     * 回写原币税额
     */
    private BigDecimal influenceFromTax;
    /**
     * 回写原币价税合计
     */
    private BigDecimal influenceFromTaxAmount;

    public Long getEntryPk() {
        return entryPk;
    }

    public void setEntryPk(Long entryPk) {
        this.entryPk = entryPk;
    }

    /**
     * Defaults to false until set.
     */
    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public BigDecimal getInfluenceNum() {
        return influenceNum;
    }

    public void setInfluenceNum(BigDecimal influenceNum) {
        this.influenceNum = influenceNum;
    }

    public BigDecimal getInfluenceAmount() {
        return influenceAmount;
    }

    public void setInfluenceAmount(BigDecimal influenceAmount) {
        this.influenceAmount = influenceAmount;
    }

    public BigDecimal getInfluencetax() {
        return influencetax;
    }

    public void setInfluencetax(BigDecimal influencetax) {
        this.influencetax = influencetax;
    }

    /**
     * The tax-inclusive total is stored on its own and is not computed here from amount plus tax,
     * so the caller must keep the three figures consistent.
     */
    public BigDecimal getInfluenceAmountIncludeTax() {
        return influenceAmountIncludeTax;
    }

    public void setInfluenceAmountIncludeTax(BigDecimal influenceAmountIncludeTax) {
        this.influenceAmountIncludeTax = influenceAmountIncludeTax;
    }

    public BigDecimal getInfluenceFromAmount() {
        return influenceFromAmount;
    }

    public void setInfluenceFromAmount(BigDecimal influenceFromAmount) {
        this.influenceFromAmount = influenceFromAmount;
    }

    public BigDecimal getInfluenceFromTax() {
        return influenceFromTax;
    }

    public void setInfluenceFromTax(BigDecimal influenceFromTax) {
        this.influenceFromTax = influenceFromTax;
    }

    /**
     * The foreign-currency figures are set alongside the local ones; FiBotpCallBackVo.getFrom
     * marks whether the invoice is in a foreign currency.
     */
    public BigDecimal getInfluenceFromTaxAmount() {
        return influenceFromTaxAmount;
    }

    public void setInfluenceFromTaxAmount(BigDecimal influenceFromTaxAmount) {
        this.influenceFromTaxAmount = influenceFromTaxAmount;
    }
}
