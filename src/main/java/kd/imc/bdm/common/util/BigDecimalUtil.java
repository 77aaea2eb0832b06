/*
 * Tests whether an amount is null or numerically zero.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;

/**
 * 金额工具
 */
public class BigDecimalUtil {

    /**
     * 为空或等于0时返回true
     */
    public static boolean compareZero(BigDecimal value) {
        // compareTo ignores scale, so 0.00 counts as zero here, where equals would not.
        return value == null || value.compareTo(BigDecimal.ZERO) == 0;
    }
}
