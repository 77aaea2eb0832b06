/*
 * Checks that a taxpayer number has one of the allowed lengths and contains only digits and
 * uppercase letters.
 */
package kd.imc.bdm.common.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具
 */
public class RegexUtil {

    /** 纳税人识别号：15、17、18或20位大写字母或数字 */
    private static final Pattern NSRSBH = Pattern.compile("^([0-9A-Z]{15}|[0-9A-Z]{17,18}|[0-9A-Z]{20})$");

    /**
     * 是否符合纳税人识别号规则
     */
    public static boolean isNsrsbh(String taxNo) {
        // Null gives false; lowercase letters, spaces or a length of 16 or 19 fail.
        return taxNo != null && NSRSBH.matcher(taxNo).matches();
    }
}
