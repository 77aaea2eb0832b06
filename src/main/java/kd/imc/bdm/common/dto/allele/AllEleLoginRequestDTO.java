/*
 * Extends the shared request holder with a long-link name and a checkAuth flag; the Boolean is
 * boxed, so it stays null, not false, until set.
 */
package kd.imc.bdm.common.dto.allele;

public class AllEleLoginRequestDTO extends AllEleRequestDTO {
    private String longLinkName;
    private Boolean checkAuth;

    public String getLongLinkName() {
        return longLinkName;
    }

    public void setLongLinkName(String longLinkName) {
        this.longLinkName = longLinkName;
    }

    public Boolean getCheckAuth() {
        return checkAuth;
    }

    public void setCheckAuth(Boolean checkAuth) {
        this.checkAuth = checkAuth;
    }
}
