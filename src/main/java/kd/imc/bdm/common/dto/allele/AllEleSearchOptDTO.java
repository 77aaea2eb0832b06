package kd.imc.bdm.common.dto.allele;

/**
 * 全量发票查询条件
 */
public class AllEleSearchOptDTO {

    /**
     * 开票日期起，yyyy-MM-dd
     */
    private String startDate;
    /**
     * 开票日期止，yyyy-MM-dd
     */
    private String endDate;
    /**
     * 发票种类
     */
    private String invoiceType;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }
}
