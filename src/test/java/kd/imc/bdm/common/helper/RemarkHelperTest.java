/*
 * Checks that RemarkHelper and CustomsRemarkHelper turn a JSON selection held in a form's page
 * cache into stored select rows for remark 5, replacing the rows already stored for it. It also
 * checks that the delete methods then clear the remark and both kinds of select rows. The same
 * two-entry selection is cached under both keys before either helper saves.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.MemoryStore;
import kd.imc.bdm.common.Fixture;
import org.junit.jupiter.api.Test;

/** The remark selection kept in the form's page cache is saved as rows of the remark, replacing the old ones. */
class RemarkHelperTest {

    @Test
    void selectionInThePageCacheReplacesTheRowsOfTheRemark() {
        Fixture.reset();
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.getView().getModel().setValue("remarktype", "1");
        String selection = "{\"a\":{\"selectalias\":\"单号\",\"selectkey\":\"billno\"},\"b\":{\"selectkey\":\"buyername\"}}";
        // Each entry gives a selectkey and an optional selectalias; entry a becomes the first row
        // and b the second.
        plugin.getPageCache().put("remarksetting1001", selection);
        plugin.getPageCache().put("settingRemark100", selection);
        // These old rows must be gone after saving, which the counts of two rows check.
        Fixture.save("bdm_remark_select_setting", "remarkid", 5L, "selectkey", "old");
        Fixture.save("bdm_customs_select_remark", "remarkid", 5L, "selectkey", "old");

        RemarkHelper.saveSelectRemarkSetting(plugin, Arrays.asList(5L));
        CustomsRemarkHelper.saveSelectRemarkSetting(plugin, Arrays.asList(5L));

        DynamicObject[] rows = RemarkHelper.getSelectRemarkByRemarkId(5L);
        assertEquals(2, rows.length);
        assertEquals("单号", rows[0].getString("selectalias"));
        assertEquals("buyername", rows[1].getString("selectkey"));
        assertEquals("billno", MemoryStore.all("bdm_customs_select_remark").get(0).getString("selectkey"));
        assertEquals(2, MemoryStore.all("bdm_customs_select_remark").size());
        DynamicObject remark = Fixture.save("bdm_remark", "number", "R1");
        RemarkHelper.deleteRemark(new Object[]{remark.getPkValue()});
        RemarkHelper.deleteSelectRemark(new Object[]{5L});
        CustomsRemarkHelper.deleteSelectRemark(new Object[]{5L});
        // After deletion, the lookup returns null rather than an empty array.
        assertNull(RemarkHelper.getSelectRemarkByRemarkId(5L));
        assertTrue(MemoryStore.all("bdm_remark").isEmpty());
        assertTrue(MemoryStore.all("bdm_customs_select_remark").isEmpty());
    }
}
