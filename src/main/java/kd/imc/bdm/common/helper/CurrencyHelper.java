/*
 * Converts amounts between two currencies by an exchange rate under direct ("0") or indirect ("1")
 * quotation, rounding to two decimals half-up. It also tells whether a currency object's number
 * differs from CHW.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.constant.CurrencyConstant;

public class CurrencyHelper {
    //直接标价法
    public static String DIRECT = "0";
    //间接标价法
    public static String INDIRECT = "1";
    /**
     * Anything that is not a DynamicObject, null included, gives false; otherwise the result is
     * true when the number field differs from CHW, ignoring case.
     */
    public static boolean isFrom(Object currencyObj) {
        if (!(currencyObj instanceof DynamicObject)) {
            return false;
        }
        return !CurrencyConstant.CHW.equalsIgnoreCase(((DynamicObject) currencyObj).getString("number"));
    }

    public static BigDecimal calToAmount(String quotation, BigDecimal exrate, BigDecimal fromAmount) {
        if (DIRECT.equals(quotation)) {
            // Direct quotation: 10 at rate 7.1 gives 71.00.
            return fromAmount.multiply(exrate).setScale(2, RoundingMode.HALF_UP);
        } else if (INDIRECT.equals(quotation)) {
            // Indirect: 10 divided by rate 0.14 is 71.428..., rounded to 71.43; a zero rate throws
            // ArithmeticException.
            return fromAmount.divide(exrate, 2, RoundingMode.HALF_UP);
        }
        throw new KDBizException(ResManager.loadKDString(
                "换算方式有误",
                "CurrencyHelper_0",
                "imc-bdm-common")
                );
    }

    /**
     * Inverse of calToAmount: direct divides and indirect multiplies, so 71 at direct rate 7.1
     * gives back 10.00; any other quotation throws.
     */
    public static BigDecimal calFromAmount(String quotation, BigDecimal exrate, BigDecimal oriAmount) {
        if (INDIRECT.equals(quotation)) {
            return oriAmount.multiply(exrate).setScale(2, RoundingMode.HALF_UP);
        } else if (DIRECT.equals(quotation)) {
            return oriAmount.divide(exrate, 2, RoundingMode.HALF_UP);
        }
        throw new KDBizException(ResManager.loadKDString(
                "换算方式有误",
                "CurrencyHelper_0",
                "imc-bdm-common"
        ));
    }
}
