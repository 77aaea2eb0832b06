/*
 * Groups the line write-backs for one receivable under its key; FiBotpCallBackVo holds a list of
 * these.
 */
package kd.imc.bdm.common.dto;

import java.util.List;

/**
 * 应收单回写参数
 */
public class FiBotpCallBackArBillVo {

    /**
     * 应收单id
     */
    private Long arBillPk;
    /**
     * 应收单明细
     */
    private List<FiBotpCallBackArBillItemVo> arItems;

    public Long getArBillPk() {
        return arBillPk;
    }

    public void setArBillPk(Long arBillPk) {
        this.arBillPk = arBillPk;
    }

    /**
     * Null until set, because the list has no initial value.
     */
    public List<FiBotpCallBackArBillItemVo> getArItems() {
        return arItems;
    }

    public void setArItems(List<FiBotpCallBackArBillItemVo> arItems) {
        this.arItems = arItems;
    }
}
