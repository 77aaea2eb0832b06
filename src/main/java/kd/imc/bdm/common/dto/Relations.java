/*
 * Pairs a list of billing relations with a set of target bill keys; because it is a Set, each
 * target key appears only once even when several relations share a bill.
 */
package kd.imc.bdm.common.dto;

import java.util.List;
import java.util.Set;

/**
 * 汇总后的开票关系及其目标单据
 */
public class Relations {

    /**
     * 开票关系
     */
    private List<BillRelationDTO> relationDTOS;
    /**
     * 目标单据id
     */
    private Set<Long> tBillPks;

    public List<BillRelationDTO> getRelationDTOS() {
        return relationDTOS;
    }

    public void setRelationDTOS(List<BillRelationDTO> relationDTOS) {
        this.relationDTOS = relationDTOS;
    }

    /**
     * The accessor names keep the lowercase t after get and set, matching the field name tBillPks.
     */
    public Set<Long> gettBillPks() {
        return tBillPks;
    }

    public void settBillPks(Set<Long> tBillPks) {
        this.tBillPks = tBillPks;
    }
}
