/*
 * Carries one seller identity for the all-electronic service: tax number, seller name, account,
 * two composite key strings and a record key. Every field is a plain get/set pair with no
 * derivation or validation.
 */
package kd.imc.bdm.common.dto.allele;

public class AllEleInfoDTO {

    private String taxNo;
    private String salerName;
    private String account;
    /**
     * The two composite strings are not built from the separate fields here; they match them only
     * if the caller sets all of them together.
     */
    private String salerNameTaxNo;
    private String salerNameTaxNoAccount;
    private Long epInfoPk;

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSalerNameTaxNo() {
        return salerNameTaxNo;
    }

    public void setSalerNameTaxNo(String salerNameTaxNo) {
        this.salerNameTaxNo = salerNameTaxNo;
    }

    public String getSalerNameTaxNoAccount() {
        return salerNameTaxNoAccount;
    }

    public void setSalerNameTaxNoAccount(String salerNameTaxNoAccount) {
        this.salerNameTaxNoAccount = salerNameTaxNoAccount;
    }

    public Long getEpInfoPk() {
        return epInfoPk;
    }

    public void setEpInfoPk(Long epInfoPk) {
        this.epInfoPk = epInfoPk;
    }
}
