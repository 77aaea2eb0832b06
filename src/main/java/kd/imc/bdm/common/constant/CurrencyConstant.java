/*
 * Holds the single currency code, CNY, that counts as the domestic currency.
 */
package kd.imc.bdm.common.constant;

/**
 * 币别常量
 */
public class CurrencyConstant {

    /**
     * 本位币（人民币）编码
     */
    public static final String CHW = "CNY";

    private CurrencyConstant() {
    }
}
