/*
 * Checks CurrencyHelper. isFrom is true for a currency whose number is not CNY, matched
 * case-insensitively, and false for the plain string "USD". Amounts convert by the rate and round
 * to two decimals under direct and indirect quotation. Any other quotation code raises
 * KDBizException.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.constant.CurrencyConstant;
import org.junit.jupiter.api.Test;

/** Foreign currency and the amount conversions of both quotations. */
class CurrencyHelperTest {

    private static DynamicObject currency(String number) {
        DynamicObject obj = new DynamicObject("bd_currency");
        obj.set("number", number);
        return obj;
    }

    @Test
    void foreignAmountToDomesticAndBack() {
        assertTrue(CurrencyHelper.isFrom(currency("USD")));
        // Direct quotation: 100 × 7.1 = 710.00 one way, and 710 ÷ 7.1 = 100.00 back.
        assertEquals(new BigDecimal("710.00"), CurrencyHelper.calToAmount(CurrencyHelper.DIRECT, new BigDecimal("7.1"), new BigDecimal("100")));
        assertEquals(new BigDecimal("100.00"), CurrencyHelper.calFromAmount(CurrencyHelper.DIRECT, new BigDecimal("7.1"), new BigDecimal("710")));
    }

    @Test
    void domesticCurrencyIndirectQuotationAndUnknownQuotation() {
        assertFalse(CurrencyHelper.isFrom(currency(CurrencyConstant.CHW)));
        assertFalse(CurrencyHelper.isFrom(currency(CurrencyConstant.CHW.toLowerCase())));
        assertFalse(CurrencyHelper.isFrom("USD"));

        // Indirect quotation swaps the operations: 100 ÷ 7 = 14.2857… rounds to 14.29, and 100 × 7
        // = 700.00.
        assertEquals(new BigDecimal("14.29"), CurrencyHelper.calToAmount(CurrencyHelper.INDIRECT, new BigDecimal("7"), new BigDecimal("100")));
        assertEquals(new BigDecimal("700.00"), CurrencyHelper.calFromAmount(CurrencyHelper.INDIRECT, new BigDecimal("7"), new BigDecimal("100")));

        // Code "2" is rejected by both conversions.
        assertThrows(KDBizException.class, () -> CurrencyHelper.calToAmount("2", BigDecimal.ONE, BigDecimal.ONE));
        assertThrows(KDBizException.class, () -> CurrencyHelper.calFromAmount("2", BigDecimal.ONE, BigDecimal.ONE));
    }
}
