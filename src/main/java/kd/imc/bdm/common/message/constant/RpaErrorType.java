/*
 * Catalogues error outcomes of the RPA invoicing flow, each pairing a string code with a
 * MultiLangEnumBridge message, and offers static checks over them. getMessageByCode maps a code to
 * its text. containError tells whether a code is declared here. issueFail matches a message text
 * against the two issuing-failure entries, 91338 and 91339.
 */
package kd.imc.bdm.common.message.constant;

import java.util.Arrays;

import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.constant.MultiLangEnumBridge;

public enum RpaErrorType {

    RPA_91338_INV_NO_MATCH("91338",new MultiLangEnumBridge("开票失败，发票信息未匹配，请点击开票关联对应发票","RpaErrorType_0","imc-bdm-common")),
    RPA_91339_INV_SUCCESS_NO_RESULT("91339",new MultiLangEnumBridge("税局开票成功，未获取到税局开票结果，请点击开票关联对应发票","RpaErrorType_1","imc-bdm-common")),

    RPA_91300_NOT_LOGIN("91300",new MultiLangEnumBridge("电子税局登录状态已失效，可发起重新开票并完成登录验证操作","RpaErrorType_2","imc-bdm-common")),
    RPA_91400_NOT_AUTH("91400",new MultiLangEnumBridge("电子税局实人认证已失效，可发起重新开票并完成实人认证操作","RpaErrorType_3","imc-bdm-common")),;

    RpaErrorType(String code, MultiLangEnumBridge message) {
        this.code = code;
        this.message = message;
    }

    private String code;
    private MultiLangEnumBridge message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message.loadKDString();
    }

    /**
     * Matches the resolved message text, not a code, so a text other than those getMessage returns
     * for 91338 or 91339 gives false; null also gives false.
     */
    public static boolean issueFail(String message){
        return RpaErrorType.RPA_91338_INV_NO_MATCH.getMessage().equals(message) || RpaErrorType.RPA_91339_INV_SUCCESS_NO_RESULT.getMessage().equals(message);
    }

    /**
     * Scans the constants linearly; a null or unknown code finds no match and yields the empty
     * string.
     */
    public static String getMessageByCode(String code){
        RpaErrorType[] cs = RpaErrorType.values();
        for(RpaErrorType c : cs){
            if(c.code.equals(code)) return c.getMessage();
        }
        return "";
    }

    /**
     * 判断code是否在枚举中定义存在（成功码除外）
     */
    public static boolean containError(String code){
        // Blank codes and the ErrorType success code "0000" are rejected first; for example,
        // "91300" then matches RPA_91300_NOT_LOGIN and returns true.
        if(StringUtils.isBlank(code) || ErrorType.SUCCESS.getCode().equals(code)) return false;
        return Arrays.stream(RpaErrorType.values()).anyMatch(enums -> enums.getCode().equals(code));
    }
}
