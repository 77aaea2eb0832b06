/*
 * Holds a tax platform's login reply: login mode and URL, taxpayer name, qualification and number,
 * account type, period start and end, long-link name, city, and whether login authentication is
 * on. Only needAuth is read with a default; every other getter can return null.
 */
package kd.imc.bdm.common.dto.allele;

public class AllEleLoginResponseDTO {
    /**
     *登录方式
     */
    private Integer loginType;
    /**
     * 登录URL地址信息
     */
    private String loginWebUrl;
    /**
     * 纳税人资格
     */
    private String companyType;
    /**
     * 纳税人名称
     */
    private String companyName;
    /**
     * 税务账号类型
     */
    private Integer etaxAccountType;
    /**
     * 纳税人识别号
     */
    private String taxNo;
    /**
     * 属期起始时间
     */
    private String skssq;
    /**
     * 属期终止时间
     */
    private String gxrqfw;
    /**
     * 长链接名称
     */
    private String longLinkName;
    /**
     * 城市名称
     */
    private String city;
    /**
     * 是否开启登录认证
     */
    private Boolean needAuth;

    /**
     * Boxed with no default, so unboxing an unset value throws NullPointerException.
     */
    public Integer getLoginType() {
        return loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    public String getLoginWebUrl() {
        return loginWebUrl;
    }

    public void setLoginWebUrl(String loginWebUrl) {
        this.loginWebUrl = loginWebUrl;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Integer getEtaxAccountType() {
        return etaxAccountType;
    }

    public void setEtaxAccountType(Integer etaxAccountType) {
        this.etaxAccountType = etaxAccountType;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    /**
     * Kept as text; nothing here parses it or checks it against gxrqfw, so start-before-end
     * ordering is left to the caller.
     */
    public String getSkssq() {
        return skssq;
    }

    public void setSkssq(String skssq) {
        this.skssq = skssq;
    }

    public String getGxrqfw() {
        return gxrqfw;
    }

    public void setGxrqfw(String gxrqfw) {
        this.gxrqfw = gxrqfw;
    }

    public String getLongLinkName() {
        return longLinkName;
    }

    public void setLongLinkName(String longLinkName) {
        this.longLinkName = longLinkName;
    }

    /**
     * Maps an unset flag to false so callers can test it without a null check; setNeedAuth(null)
     * therefore reads back as false, not null.
     */
    public Boolean getNeedAuth() {
        return needAuth == null? Boolean.FALSE : needAuth;
    }

    public void setNeedAuth(Boolean needAuth) {
        this.needAuth = needAuth;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
