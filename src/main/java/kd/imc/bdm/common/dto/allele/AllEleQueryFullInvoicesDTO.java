/*
 * Adds a single search-options object to the inherited account and path fields; it stays null
 * until set.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 全电查验发票入参类
 * 该类型epinfo专用
 */
public class AllEleQueryFullInvoicesDTO extends AllEleRequestDTO {

    private AllEleSearchOptDTO searchOpt;


    public AllEleSearchOptDTO getSearchOpt() {
        return searchOpt;
    }

    public void setSearchOpt(AllEleSearchOptDTO searchOpt) {
        this.searchOpt = searchOpt;
    }
}
