/*
 * A single check of the iselepaper flag; because equals is called on the constant, a null argument
 * returns false.
 */
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.constant.VatInvoice;

/**
 * 数电相关判断
 */
public class AllEleAuthHelper {

    /**
     * 是否电子纸质发票（iselepaper 为 "1"）
     */
    public static boolean isElePaper(String isElePaper) {
        return VatInvoice.IsElePaper.YES.equals(isElePaper);
    }
}
