/*
 * Checks two parts of SchemeHelper. In the first, a FilterGrid is set up with the standard field
 * keys plus the extra fields from the filter_config setting, and a condition set on the grid
 * becomes a tag string. That tag is turned into a QFilter that loads stored bills, and it can also
 * be held with setLocal and read back once through getFilterByLocal. In the second, an org's
 * default merge rule is chosen among stored rules by org, control strategy and preset flag.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.FilterGrid;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.util.ImcConfigUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A scheme's filter grid (with the configured extra fields) selects the stored bills; merge-rule defaults. */
class SchemeHelperTest {

    private static final String BILL = "sim_original_bill";
    private static final String RULE = "bdm_merge_rule_strategy";

    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    @Test
    void filterFromTheGridSelectsTheRightBills() {
        DynamicObject buyer = Fixture.save("bd_customer", "name", "客户甲");
        Fixture.save(BILL, "billno", "B1", "customnameid", buyer, "totalamount", new BigDecimal("100"));
        Fixture.save(BILL, "billno", "B2", "customnameid", buyer, "totalamount", new BigDecimal("900"));
        Fixture.save(BILL, "billno", "B3", "totalamount", new BigDecimal("100"));
        // The extra fields are appended after the standard keys, so billsource sits at index 13
        // and the two extras at 14 and 15.
        Fixture.setting("filter_config", "ext_fields", "textfield6,billdate");
        FilterGrid grid = new FilterGrid("filtergrid");
        SchemeHelper.initializeFilterGrid(grid, SchemeHelper.getFieldKeys(), BILL);
        // The setting is read through a cache, which is dropped once the grid is built.
        ImcConfigUtil.removeCache("filter_config");
        assertEquals(Arrays.asList("billsource", "textfield6", "billdate"), grid.getFilterFieldKeys().subList(13, 16));
        // With no condition set, the filter string is empty.
        assertEquals("", SchemeHelper.getFilterStr(grid));
        FilterCondition condition = new FilterCondition();
        // B1 meets both rows; B2 fails the amount and B3 has no customer, so only B1 loads.
        condition.getFilterRow().add(new SimpleFilterRow(SchemeHelper.CUSTOMNAMEID_NAME, "in", Arrays.asList("客户甲", "乙")));
        condition.getFilterRow().add(new SimpleFilterRow("totalamount", "<", Arrays.asList(500)));
        grid.getFilterGridState().setFilterCondition(condition);

        String tag = SchemeHelper.getFilterStr(grid);
        SchemeHelper.setLocal(tag);
        assertEquals("<", SchemeHelper.getFilterByLocal().getFilterRow().get(1).getCompareType());
        // Reading through getFilterByLocal clears the held tag.
        assertNull(SchemeHelper.getLocal());
        DynamicObject[] found = BusinessDataServiceHelper.load(BILL, "", SchemeHelper.getQFilerByTag(tag, BILL).toArray());
        assertEquals(1, found.length);
        assertEquals("B1", found[0].getString("billno"));
        // A blank tag gives a null filter, not one that matches everything.
        assertNull(SchemeHelper.getQFilerByTag(" ", BILL));
    }

    @Test
    void defaultMergeRulePrefersTheOrgsOwnThenThePreset() {
        // With no rules stored the result is 0.
        assertEquals(0L, SchemeHelper.getDefaultMergeRuleByOrg(100L));
        // While nothing else fits, this strategy-7 rule of another org, stored under a fixed id,
        // is returned.
        Fixture.save(RULE, "id", 1610822718469790720L, "createorg", 9L, "ctrlstrategy", "7");
        assertEquals(1610822718469790720L, SchemeHelper.getDefaultMergeRuleByOrg(100L));
        DynamicObject system = Fixture.save(RULE, "createorg", 0L, "ctrlstrategy", "7", "systempreset", true);
        DynamicObject own = Fixture.save(RULE, "createorg", 100L, "ctrlstrategy", "7", "systempreset", false);
        Fixture.save(RULE, "createorg", 100L, "ctrlstrategy", "5", "systempreset", false);
        // An org's own strategy-7 rule beats the preset and the strategy-5 row is not chosen; an
        // org without its own rule gets the system preset, ahead of the fixed-id rule.
        assertEquals(own.getPkValue(), SchemeHelper.getDefaultMergeRuleByOrg(100L));
        assertEquals(system.getPkValue(), SchemeHelper.getDefaultMergeRuleByOrg(200L));
    }
}
