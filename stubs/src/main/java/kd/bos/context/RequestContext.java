/* Stand-in for the Kingdee Cosmic platform (kd.bos): the request context of the current user, set by the host. */
package kd.bos.context;

public class RequestContext {

    /**
     * This stub has a single instance shared by every thread, whereas the platform's
     * RequestContext.get() returns the context bound to the current thread.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long orgId;
    private String userId = "0";
    private String userName;
    private String tenantId;
    private String traceId;
    private String client;
    private String loginIP;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }
}
