/*
 * Base request holder with an account, a request path and an operation type, extended by the login
 * and invoice-query requests.
 */
package kd.imc.bdm.common.dto.allele;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 全电交互DTO
 */
public class AllEleRequestDTO {
    private String account;
    private String request_path;

    /**
     * fastjson skips this field when serializing, so the operation type stays out of the JSON
     * output while account and request_path are written.
     */
    @JSONField(serialize = false)
    private String operationType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRequest_path() {
        return request_path;
    }

    public void setRequest_path(String request_path) {
        this.request_path = request_path;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
