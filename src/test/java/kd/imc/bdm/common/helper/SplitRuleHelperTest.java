/*
 * Checks that SplitRuleHelper binds an org's split rules to a form's combo and model field, and
 * that it looks rules up by code or by org with their fallbacks. setUp stores a rule with id 1000,
 * number DEF, under org 9, which serves as the fallback when nothing else fits.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.Fixture;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The org's split rules bound to a form's combo, and the rule lookups with their fallbacks. */
class SplitRuleHelperTest {

    private static final String RULE = "bdm_inv_split_rule_strate";

    @BeforeEach
    void setUp() {
        Fixture.reset();
        Fixture.save(RULE, "id", 1000L, "number", "DEF", "name", "默认", "createorg", 9L);
    }

    @Test
    void bindsTheOrgsRulesToTheCombo() {
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        IDataModel model = plugin.getView().getModel();
        // Org 300 has no rules, so the value falls back to DEF, and the field is set even though
        // no combo control exists.
        SplitRuleHelper.bindSplitRuleByOrg(plugin, "other", 300L, false);
        assertEquals("DEF", model.getValue("other"));
        Fixture.save(RULE, "number", "S1", "name", "按金额", "createorg", 100L, "ctrlstrategy", "5");
        Fixture.save(RULE, "number", "S2", "name", "按明细", "createorg", 0L, "ctrlstrategy", "7");
        ComboEdit combo = new ComboEdit("splitrule");
        plugin.addControl(combo);

        // The two-argument call lists S2 then S1 and sets the value to the first item.
        SplitRuleHelper.bindSplitRuleByOrg(plugin, "splitrule");
        assertEquals("按明细", combo.getComboItems().get(0).getCaption());
        assertEquals("S1", combo.getComboItems().get(1).getValue());
        assertEquals("S2", model.getValue("splitrule"));
        model.setValue("splitrule", "S1");
        // With org 100 and true the combo holds three items, and the value already chosen is kept.
        SplitRuleHelper.bindSplitRuleByOrg(plugin, "splitrule", 100L, true);
        assertEquals(3, combo.getComboItems().size());
        assertEquals("S1", model.getValue("splitrule"));
    }

    @Test
    void getRuleByCodeFallsBackAndGetRuleByOrgLists() {
        Fixture.save(RULE, "number", "S1", "createorg", 100L);
        // A code the org lacks falls back to DEF, and once a rule numbered 000000_s exists under
        // org 9 that rule is returned instead; getRuleByOrg lists only the org's own rules.
        assertEquals("S1", SplitRuleHelper.getRuleByCode(100L, "S1").getString("number"));
        assertEquals("DEF", SplitRuleHelper.getRuleByCode(200L, "S1").getString("number"));
        Fixture.save(RULE, "number", "000000_s", "createorg", 9L);
        assertEquals("000000_s", SplitRuleHelper.getRuleByCode(200L, "S1").getString("number"));
        assertEquals(1, SplitRuleHelper.getRuleByOrg(100L).size());
        assertEquals(0, SplitRuleHelper.getRuleByOrg(200L).size());
    }
}
