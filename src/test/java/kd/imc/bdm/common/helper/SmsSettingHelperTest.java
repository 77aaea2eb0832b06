/*
 * Tests the SMS signature settings against the platform part run by the fixture server.
 * submitAndAudit creates a signature and then a content module on the platform, and it stores
 * their ids (dxqmid, dxnrid) and statuses on the bdm_sms_setting row. refresh repeats the form's
 * status poll through getAuditResult and updateSmsSettingStatus. checkSubmitAuditSize caps the
 * rows in review or approved at ten. setUp registers a client and writes the bdm_sms_config
 * settings, all under the server's /sms base. A platform review with result 1 approves and one
 * with result 2 rejects with a reason.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.bo.SmsSettingParamBO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.SmsPlatformPart;

/** SMS signature settings against the SMS platform stand-in. */
class SmsSettingHelperTest {

    /**
     * held(id) returns what was posted for that id, and review(id, result, reason) records an
     * audit outcome.
     */
    private SmsPlatformPart platform;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        platform = Fixture.server().smsPlatform();
        platform.addClient("imc-client", "imc-secret");
        String sms = Fixture.server().getBaseUrl() + "/sms";
        Fixture.setting("bdm_sms_config", "sms_prefix_url", sms);
        Fixture.setting("bdm_sms_config", "sms_signature_create_url", sms + "/signature");
        Fixture.setting("bdm_sms_config", "sms_module_create_url", sms + "/module");
        Fixture.setting("bdm_sms_config", "sms_client_id", "imc-client");
        Fixture.setting("bdm_sms_config", "sms_client_secret", "imc-secret");
        Fixture.setting("bdm_sms_config", "sms_dev_id", "dev-1");
        Fixture.setting("bdm_sms_config", "sms_project_id", "project-1");
        Fixture.setting("bdm_sms_config", "sms_user_id", "user-1");
    }

    /** A new bdm_sms_setting row with a signature text that no other test uses. */
    private static DynamicObject newSetting() {
        // The nanoTime suffix matters because submitting a signature text already submitted is
        // refused.
        return Fixture.save("bdm_sms_setting", "formworkcontent", "金蝶发票" + System.nanoTime(),
                "applyreason", "开票后短信通知客户");
    }

    /**
     * Loads the stored row, so assertions see what the helper saved rather than the caller's
     * object.
     */
    private static DynamicObject reload(DynamicObject row) {
        return BusinessDataServiceHelper.loadSingle(row.getPkValue(), "bdm_sms_setting");
    }

    @Test
    void submitAndAuditCreatesTheSignatureThenTheModule() {
        DynamicObject row = newSetting();

        SmsSettingHelper.submitAndAudit(row);

        DynamicObject stored = reload(row);
        // The signature's sid becomes the module's sign_id, so the signature has to exist before
        // the module is created.
        JSONObject signature = platform.held(stored.getLong("dxqmid"));
        assertEquals(row.getString("formworkcontent"), signature.getString("signature"));
        assertEquals("开票后短信通知客户", signature.getString("approve"));
        JSONObject module = platform.held(stored.getLong("dxnrid"));
        assertEquals(signature.getLong("sid"), module.getLong("sign_id"));
        // 0 is the in-review state: checkSubmitAuditSize counts 0 and 1 rows, and reviews later
        // move rows to 1 or 2.
        assertEquals("0", stored.getString("billstatus"));
        assertEquals("0", stored.getString("dxqm_status"));
        assertEquals("0", stored.getString("dxnr_status"));
    }

    @Test
    void submitAndAuditRefusesMissingSettingsAndAnExistingSignature() {
        // Removing one config row makes submitAndAudit throw with the missing key in the message.
        DeleteServiceHelper.delete("bdm_imc_config", new QFilter("key", "=", "sms_user_id").toArray());
        KDBizException missing = assertThrows(KDBizException.class,
                () -> SmsSettingHelper.submitAndAudit(newSetting()));
        assertEquals("参数配置单据未配置:sms_user_id", missing.getMessage());
        Fixture.setting("bdm_sms_config", "sms_user_id", "user-1");

        DynamicObject first = newSetting();
        SmsSettingHelper.submitAndAudit(first);
        DynamicObject again = Fixture.save("bdm_sms_setting",
                "formworkcontent", first.getString("formworkcontent"), "applyreason", "重复提交");

        // A second row with the same text is refused and stays without a dxqmid.
        KDBizException exists = assertThrows(KDBizException.class, () -> SmsSettingHelper.submitAndAudit(again));

        assertEquals("短信签名内容:\"" + first.getString("formworkcontent") + "\"已存在", exists.getMessage());
        assertNull(reload(again).getString("dxqmid"));
    }

    /** What the settings form does on a refresh: query both audit results, update the row, save it. */
    private static DynamicObject refresh(DynamicObject row) {
        DynamicObject stored = reload(row);
        SmsSettingParamBO param = SmsSettingHelper.getSmsSettingParam();
        // The last three arguments name the id field on the row, the path under the SMS base, and
        // the id key in the platform's reply.
        Map<String, JSONObject> signatures = SmsSettingHelper.getAuditResult(stored, param, "dxqmid", "/signature", "sid");
        Map<String, JSONObject> modules = SmsSettingHelper.getAuditResult(stored, param, "dxnrid", "/module", "mid");
        SmsSettingHelper.updateSmsSettingStatus(signatures, modules, stored);
        SaveServiceHelper.save(new DynamicObject[]{stored});
        return stored;
    }

    @Test
    void auditResultsSetTheBillStatus() {
        DynamicObject approved = newSetting();
        DynamicObject failed = newSetting();
        SmsSettingHelper.submitAndAudit(approved);
        SmsSettingHelper.submitAndAudit(failed);
        // Before any review, polling leaves the bill at 0.
        assertEquals("0", refresh(approved).getString("billstatus"));
        DynamicObject a = reload(approved);
        DynamicObject f = reload(failed);
        platform.review(a.getLong("dxqmid"), 1, "");
        platform.review(a.getLong("dxnrid"), 1, "");
        platform.review(f.getLong("dxqmid"), 1, "");
        // An approved signature with a rejected module fails the bill with status 2, and the
        // module's reason is stored followed by a semicolon.
        platform.review(f.getLong("dxnrid"), 2, "模板内容含营销信息");

        a = refresh(approved);
        f = refresh(failed);

        assertEquals("1", a.getString("billstatus"));
        assertEquals("1", a.getString("dxqm_status"));
        assertEquals("1", a.getString("dxnr_status"));
        // Once approved, polling the signature yields an empty map.
        assertTrue(SmsSettingHelper.getAuditResult(a, SmsSettingHelper.getSmsSettingParam(), "dxqmid",
                "/signature", "sid").isEmpty());
        assertEquals("2", f.getString("billstatus"));
        assertEquals("1", f.getString("dxqm_status"));
        assertEquals("2", f.getString("dxnr_status"));
        assertEquals("模板内容含营销信息;", f.getString("failreason"));

        // no content module stored (its creation failed): a rejected signature still fails the bill
        DynamicObject noModule = newSetting();
        SmsSettingHelper.submitAndAudit(noModule);
        noModule = reload(noModule);
        noModule.set("dxnrid", null);
        SaveServiceHelper.save(new DynamicObject[]{noModule});
        platform.review(noModule.getLong("dxqmid"), 2, "签名不规范");
        noModule = refresh(noModule);
        assertEquals("2", noModule.getString("billstatus"));
        assertEquals("签名不规范;", noModule.getString("failreason"));

        // resubmitting keeps the approved signature and creates a new module
        SmsSettingHelper.submitAndAudit(f);
        DynamicObject resubmitted = reload(failed);
        assertEquals(f.getLong("dxqmid"), resubmitted.getLong("dxqmid"));
        // The check relies on later creations getting larger ids; the bill returns to 0 and the
        // fail reason becomes an empty string.
        assertTrue(resubmitted.getLong("dxnrid") > f.getLong("dxnrid"));
        assertEquals("0", resubmitted.getString("billstatus"));
        assertEquals("", resubmitted.getString("failreason"));
    }

    @Test
    void checkSubmitAuditSizeShowsTheTipFromTenRows() {
        // Nine rows alternate between 0 and 1 and one row is 2, so nine count toward the cap of
        // ten: one more submission fits and two do not, and true means the tip was shown.
        for (int i = 0; i < 9; i++) {
            Fixture.save("bdm_sms_setting", "billstatus", i % 2);
        }
        Fixture.save("bdm_sms_setting", "billstatus", 2);
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        List<String> tips = ((FormView) plugin.getView()).getTips();

        assertFalse(SmsSettingHelper.checkSubmitAuditSize(plugin, 1));
        assertEquals(Collections.emptyList(), tips);
        assertTrue(SmsSettingHelper.checkSubmitAuditSize(plugin, 2));
        assertEquals("审核中、审核成功的短信签名不能超过10个,列表中审核中、审核成功的已经有9个,当前最多只能提交审核1个",
                tips.get(0));

        // With ten counted rows even zero new submissions are refused, with the shorter tip.
        Fixture.save("bdm_sms_setting", "billstatus", 1);
        assertTrue(SmsSettingHelper.checkSubmitAuditSize(plugin, 0));
        assertEquals("审核中、审核成功的短信签名不能超过10个", tips.get(1));
    }
}
