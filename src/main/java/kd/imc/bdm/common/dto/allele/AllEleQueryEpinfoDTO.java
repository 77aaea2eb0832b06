/*
 * Describes one enterprise record from an all-electronic query: name, tax number, login account,
 * city, timestamps, default markers, account type, team, app credentials and default drawer. All
 * fields are independent get/set pairs with no defaults or validation, so any of them may be null.
 * Timestamps are kept as strings and both default markers as boxed Integers.
 */
package kd.imc.bdm.common.dto.allele;

public class AllEleQueryEpinfoDTO {
    /**
     * 企业名称
     */
    private String epName;
    /**
     * 纳税人识别号
     */
    private String taxNo;
    /**
     * 登录账号
     */
    private String loginAccountUid;
    /**
     * 记录创建时间
     */
    private String createTime;
    /**
     * 记录修改时间
     */
    private String updateTime;
    /**
     * 城市名称
     */
    private String cityName;
    /**
     * 是否为默认企业
     */
    private Integer defaultFlag;
    /**
     * 全电账号类型
     */
    private String eTaxAccountType;
    /**
     * 企业所在的Team
     */
    private String companyOuNo;
    /**
     * 应用clientId
     */
    private String clientId;
    /**
     * 应用secret
     */
    private String clientSecret;

    /**
     * 0表示取企业名称，1表示取税号
     */
    private Integer defaultType;

    /**
     * 默认开票人
     */
    private String drawer;

    public String getEpName() {
        return epName;
    }

    public void setEpName(String epName) {
        this.epName = epName;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getLoginAccountUid() {
        return loginAccountUid;
    }

    public void setLoginAccountUid(String loginAccountUid) {
        this.loginAccountUid = loginAccountUid;
    }

    /**
     * Stored as text with no parsing, so ordering records by time needs a conversion by the
     * caller.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Boxed flag with no default; an unset value is null, so unboxing it throws
     * NullPointerException.
     */
    public Integer getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(Integer defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    /**
     * Accessor names keep the field's lower-case leading e, as geteTaxAccountType and
     * seteTaxAccountType; renaming them changes the property name JavaBeans introspection derives.
     */
    public String geteTaxAccountType() {
        return eTaxAccountType;
    }

    public void seteTaxAccountType(String eTaxAccountType) {
        this.eTaxAccountType = eTaxAccountType;
    }

    public String getCompanyOuNo() {
        return companyOuNo;
    }

    public void setCompanyOuNo(String companyOuNo) {
        this.companyOuNo = companyOuNo;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Nothing limits the value to 0 or 1; any other Integer or null is stored as given and is not
     * acted on here.
     */
    public Integer getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(Integer defaultType) {
        this.defaultType = defaultType;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }
}
