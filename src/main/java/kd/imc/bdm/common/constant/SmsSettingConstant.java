/*
 * Holds the fixed lookup from bdm_sms_config item keys to SmsSettingParamBO field names, plus the
 * bill statuses that block resubmission. Both are wrapped as unmodifiable, so callers can read
 * them but not change them.
 */
package kd.imc.bdm.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.imc.bdm.common.enums.SmsBillStatusEnum;

/**
 * 短信签名设置常量
 */
public class SmsSettingConstant {

    /**
     * bdm_sms_config配置项的key -> SmsSettingParamBO的字段名
     */
    public static final Map<String, String> SMS_SETTING_CONFIG_FIELD_MAP;

    /**
     * 不可再提交审核的单据状态：审核中、审核成功
     */
    public static final List<Integer> BILL_STATUS_CANNOT_SUBMIT = Collections.unmodifiableList(
            Arrays.asList(SmsBillStatusEnum.AUDITTING.getStatus(), SmsBillStatusEnum.AUDIT_SUCCESS.getStatus()));

    static {
        // LinkedHashMap keeps insertion order, so iteration visits the keys in the order listed
        // here; 16 is only the initial capacity for the eight entries.
        Map<String, String> map = new LinkedHashMap<>(16);
        map.put("sms_prefix_url", "smsPrefixUrl");
        map.put("sms_signature_create_url", "signatureCreateUrl");
        map.put("sms_module_create_url", "moduleCreateUrl");
        map.put("sms_client_id", "smsClientIdValue");
        map.put("sms_client_secret", "smsClientSecretValue");
        map.put("sms_dev_id", "smsDevIdValue");
        map.put("sms_project_id", "smsProjectIdValue");
        map.put("sms_user_id", "smsUserIdValue");
        // The wrapper throws UnsupportedOperationException on put or remove. A new config key
        // needs an entry here and a field with the same name in SmsSettingParamBO.
        SMS_SETTING_CONFIG_FIELD_MAP = Collections.unmodifiableMap(map);
    }

    private SmsSettingConstant() {
    }
}
