/*
 * Parses a reduced-levy policy text such as "按6%简易征收减按3%的比例计征" into an original rate and a reduced
 * rate, then computes tax from either a tax-exclusive or a tax-inclusive amount. Both calculators
 * share the same parsing and differ only in the divisor. The boolean checks decide simple-levy
 * handling mostly by substring search on String.valueOf of the argument, so null becomes "null"
 * and never matches.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 简易征收计征
 */
public class ReducedHelper {

    public static String REDUCED_PRIVILEGE_TYPE = "简易征收";

    public static String REDUCED_PRIVILEGE_TYPE_SPECIAL = "简易征收减按";

    public static final Log LOGGER = LogFactory.getLog(ReducedHelper.class);

    public static final String REDUCED_TAXRATE = "0.015";

    public static final String REDUCED_TAXRATE_POLICYCONSTANT = "按5%简易征收减按1.5%计征";

    /**
     * 由不含税金额计算税额
     */
    public static BigDecimal calcTaxWithoutTax(Object policyConstants, BigDecimal amount) {
        //解析policyConstants获取原纳税率oriTaxRate、优惠后的纳税率usedTaxRate
        String policyStr = String.valueOf(policyConstants);
        //“按6%简易征收减按3%的比例计征”
        if (policyStr.split("%").length != 3) {
            // The example splits on "%" into exactly three pieces. Any other count is rejected,
            // including text ending in "%", whose trailing empty piece Java drops.
            throw new KDBizException(ResManager.loadKDString("减按计征的优惠政策内容有误", "ReducedHelper_20", "imc-bdm-common", new Object[0]));
        }
        //解析policyConstants数据
        String[] parts = policyStr.split("按");
        // Splitting on "按" gives "", "6%简易征收减" and "3%的比例计征", so the digits before "%" in the
        // second and third pieces are 6 and 3.
        String[] first = parts[1].split("%");
        String old = first[0];
        String[] last = parts[2].split("%");
        String used = last[0];
        //原纳税率oriTaxRate
        BigDecimal oriTaxRate = new BigDecimal(old).divide(new BigDecimal("100"));
        //优惠后的纳税率usedTaxRate
        BigDecimal usedTaxRate = new BigDecimal(used).divide(new BigDecimal("100"));
        // For 6% reduced to 3%, the divisor is 1 − 0.03 + 0.06 = 1.03, so an amount of 1000 gives
        // 30 / 1.03 = 29.126…, rounded half-up to 29.13.
        BigDecimal decimalValue = BigDecimal.ONE.subtract(usedTaxRate).add(oriTaxRate);
        return usedTaxRate.multiply(amount).divide(decimalValue, 2, RoundingMode.HALF_UP);
    }

    /**
     * 由含税金额计算税额
     */
    public static BigDecimal calcTaxWithTax(Object policyConstants, BigDecimal taxAmount) {
        //解析policyConstants获取原纳税率oriTaxRate、优惠后的纳税率usedTaxRate
        String policyStr = String.valueOf(policyConstants);
        //“按6%简易征收减按3%的比例计征”
        if (policyStr.split("%").length != 3) {
            throw new KDBizException(ResManager.loadKDString("减按计征的优惠政策内容有误", "ReducedHelper_20", "imc-bdm-common", new Object[0]));
        }
        //解析policyConstants数据
        String[] parts = policyStr.split("按");
        String[] first = parts[1].split("%");
        String old = first[0];
        String[] last = parts[2].split("%");
        String used = last[0];
        //原纳税率oriTaxRate
        BigDecimal oriTaxRate = new BigDecimal(old).divide(new BigDecimal("100"));
        //优惠后的纳税率usedTaxRate
        BigDecimal usedTaxRate = new BigDecimal(used).divide(new BigDecimal("100"));
        // Only the original rate enters the divisor: for 5% reduced to 1.5%, 1050 gives 0.015 ×
        // 1050 / 1.05 = 15.00.
        BigDecimal decimalValue = BigDecimal.ONE.add(oriTaxRate);
        return usedTaxRate.multiply(taxAmount).divide(decimalValue, 2, RoundingMode.HALF_UP);
    }

    /**
     * 由优惠政策，取减按后的纳税率
     */
    public static BigDecimal getReducedTaxRate(Object policyConstants) {

        //简易征收
        if (!String.valueOf(policyConstants).contains(REDUCED_PRIVILEGE_TYPE_SPECIAL)) {
            return BigDecimal.ZERO;
        }

        //解析policyConstants获取优惠后的纳税率usedTaxRate
        String policyStr = String.valueOf(policyConstants);
        //“按6%简易征收减按3%的比例计征”
        String[] parts = policyStr.split(ResManager.loadKDString("按", "ReducedHelper_21", "imc-bdm-common", new Object[0]));
        // There is no "%" count check here, so the text must hold a second "按" before the reduced
        // rate; the delimiter itself comes from a localized resource.
        String[] last = parts[2].split("%");
        String used = last[0];
        //优惠后的纳税率usedTaxRate
        BigDecimal usedTaxRate = new BigDecimal(used).divide(new BigDecimal("100"));
        return usedTaxRate;
    }


    /**
     * 判断是否走计征逻辑
     */
    public static boolean isReduced(Object taxationStyle) {
        // Only the String "1" matches; an Integer 1 does not.
        return "1".equals(taxationStyle);
    }

    /**
     * 判断是否走减按计征计征逻辑
     */
    public static boolean isSpecialCalc(Object policyConstants) {
        String splitStr = ResManager.loadKDString("简易征收减按", "ReducedHelper_19", "imc-bdm-common", new Object[0]);
        return String.valueOf(policyConstants).contains(splitStr);
    }

    /**
     * 判断不是简易征收
     */
    public static boolean isPrivilegeTypeNotReduced(Object privilegeType) {
        // Also false for text containing the longer reduced phrase, since that phrase includes
        // this one.
        return !String.valueOf(privilegeType).contains(REDUCED_PRIVILEGE_TYPE);
    }

    /**
     * 税率对象的增值税特殊管理是否为简易征收
     */
    public static boolean isTaxRateCodeisReduced(DynamicObject taxRateObj) {
        String zzstsglStr = taxRateObj.getString("vatspecialmanagement");
        return String.valueOf(zzstsglStr).contains(REDUCED_PRIVILEGE_TYPE);
    }

}
