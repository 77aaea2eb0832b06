/*
 * Checks ReducedHelper's reduced simplified-levy tax, computed from an amount with or without tax
 * under the reduced policy text, and its refusal of other policy texts. It also checks the small
 * predicates that decide whether a policy, a flag, a privilege type or a tax rate row counts as
 * reduced.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import org.junit.jupiter.api.Test;

/** Tax of simplified levy reduced from 5% to 1.5%. */
class ReducedHelperTest {

    private static final String POLICY = ReducedHelper.REDUCED_TAXRATE_POLICYCONSTANT;

    @Test
    void taxOfReducedLevyToTwoPlaces() {
        // with tax: 100 * 1.5% / 1.05 ; without tax: 100 * 1.5% / (1 - 1.5% + 5%)
        assertEquals(new BigDecimal("1.43"), ReducedHelper.calcTaxWithTax(POLICY, new BigDecimal("100")));
        // Worked: 100 * 0.015 / 1.05 = 1.4286 rounds to 1.43, and 100 * 0.015 / 1.035 = 1.4493
        // rounds to 1.45, both at scale 2 because assertEquals compares scale.
        assertEquals(new BigDecimal("1.45"), ReducedHelper.calcTaxWithoutTax(POLICY, new BigDecimal("100")));
    }

    @Test
    void refusedPolicyAndReducedRules() {
        assertThrows(KDBizException.class, () -> ReducedHelper.calcTaxWithTax("按3%简易征收", BigDecimal.TEN));
        assertThrows(KDBizException.class, () -> ReducedHelper.calcTaxWithoutTax("简易征收减按计征", BigDecimal.TEN));

        // compareTo ignores any difference in scale; for a policy that is not reduced, the result
        // equals BigDecimal.ZERO.
        assertEquals(0, new BigDecimal(ReducedHelper.REDUCED_TAXRATE).compareTo(ReducedHelper.getReducedTaxRate(POLICY)));
        assertEquals(BigDecimal.ZERO, ReducedHelper.getReducedTaxRate("按3%简易征收"));
        assertTrue(ReducedHelper.isSpecialCalc(POLICY));
        assertFalse(ReducedHelper.isSpecialCalc("按3%简易征收"));
        assertTrue(ReducedHelper.isReduced("1"));
        assertFalse(ReducedHelper.isReduced("0"));
        assertFalse(ReducedHelper.isPrivilegeTypeNotReduced("简易征收"));
        assertTrue(ReducedHelper.isPrivilegeTypeNotReduced("免税"));

        // A tax rate row without vatspecialmanagement is not reduced; the 5% simplified-levy text
        // makes it reduced.
        DynamicObject taxRate = new DynamicObject("bd_taxrate");
        assertFalse(ReducedHelper.isTaxRateCodeisReduced(taxRate));
        taxRate.set("vatspecialmanagement", "按5%简易征收");
        assertTrue(ReducedHelper.isTaxRateCodeisReduced(taxRate));
    }
}
