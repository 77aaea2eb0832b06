/*
 * Read-only holder of the SMS platform settings. It declares only private String fields and
 * getters, with no setters and no constructor arguments, so each value has to be filled by
 * reflection, and any field that gets no value stays null. Renaming a field here breaks that
 * assignment unless the matching value in SmsSettingConstant.SMS_SETTING_CONFIG_FIELD_MAP is
 * renamed too.
 */
package kd.imc.bdm.common.bo;

/**
 * 短信平台参数配置（由bdm_sms_config配置按SmsSettingConstant.SMS_SETTING_CONFIG_FIELD_MAP反射赋值）
 */
public class SmsSettingParamBO {

    /**
     * 短信平台地址前缀
     */
    private String smsPrefixUrl;
    /**
     * 创建短信签名地址
     */
    private String signatureCreateUrl;
    /**
     * 创建短信内容模板地址
     */
    private String moduleCreateUrl;
    /**
     * 短信平台client_id
     */
    private String smsClientIdValue;
    /**
     * 短信平台client_secret
     */
    private String smsClientSecretValue;
    /**
     * 短信平台的开发者ID
     */
    private String smsDevIdValue;
    /**
     * 短信平台工程ID
     */
    private String smsProjectIdValue;
    /**
     * 短信平台的用户ID
     */
    private String smsUserIdValue;

    /**
     * Returns null until the sms_prefix_url config item has been copied into the field.
     */
    public String getSmsPrefixUrl() {
        return smsPrefixUrl;
    }

    public String getSignatureCreateUrl() {
        return signatureCreateUrl;
    }

    public String getModuleCreateUrl() {
        return moduleCreateUrl;
    }

    public String getSmsClientIdValue() {
        return smsClientIdValue;
    }

    public String getSmsClientSecretValue() {
        return smsClientSecretValue;
    }

    public String getSmsDevIdValue() {
        return smsDevIdValue;
    }

    public String getSmsProjectIdValue() {
        return smsProjectIdValue;
    }

    public String getSmsUserIdValue() {
        return smsUserIdValue;
    }
}
