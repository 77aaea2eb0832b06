/*
 * Carries the credentials, encryption key and addresses used to reach the invoice cloud. Three
 * fields carry BeanFieldAnnotation naming the DynamicObject property they are filled from when a
 * DynamicObject is converted into this bean. url and proxyUrl have no such mapping. All accessors
 * are plain, with no checks.
 */
package kd.imc.bdm.common.dto.aws;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 发票云授权配置
 */
public class AwsConfigDTO {

    /**
     * The annotation value is the DynamicObject property name, which uses underscores where the
     * Java field uses camel case.
     */
    @BeanFieldAnnotation(dynamicFiled = "client_id")
    private String clientId;
    @BeanFieldAnnotation(dynamicFiled = "client_secret")
    private String clientSecret;
    @BeanFieldAnnotation(dynamicFiled = "encrypt_key")
    private String encryptKey;
    /**
     * 发票云地址
     */
    private String url;
    /**
     * 代理地址
     */
    private String proxyUrl;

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

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }
}
