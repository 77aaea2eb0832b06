/*
 * Exercises the issue policy the way an issuing app runs it: each invoice first gets its business
 * control from setBizControl, then makeIssuePolicy checks it and logs its use, and later calls
 * mark the log row issued or delete it. setUp stores one issue business type and one control for
 * org 100. The type has a single-invoice limit of 500, a time window and two allowed tax codes.
 * The control has a day limit of 300, a month limit of 1000, a warning limit of 800, a tax-device
 * channel row and an account channel row with a drawer. Tests change these stored rows through row
 * and set, which re-save them, and they check each refusal by a fragment of the MsgException
 * message.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.BizControlVo;
import kd.imc.bdm.common.util.CacheHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The issue policy as an issuing app runs it: setBizControl, makeIssuePolicy, then the log calls. */
class IssuePolicyHelperTest {

    /**
     * Rows stored by setUp; tests edit them and must re-save them before the helper sees the
     * change.
     */
    private DynamicObject type;
    private DynamicObject control;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        type = Fixture.save("bdm_issue_biz_type", "number", "0001", "invoicelimit", bd("500"));
        // The window runs from -1 to 86400; a later test moves starttime to 86400 so the start
        // equals the end, which provokes the time-window refusal.
        row(type, "items", "starttime", -1, "endtime", 86400);
        row(type, "itemtaxcode", "taxcode", "1010101");
        row(type, "itemtaxcode", "taxcode", "3040201");
        control = Fixture.save("bdm_biz_control", "number", "BC01", "org", 100L, "issuebiztype", type,
                "daylimt", bd("300"), "monthlimit", bd("1000"), "warninglimit", bd("800"));
        row(control, "entrychannel", "channeltype", "3", "devno", "4990001");
        row(control, "entrychannel", "channeltype", "2", "account", "rpa01", "drawer", "张三");
    }

    private static BigDecimal bd(String value) {
        return new BigDecimal(value);
    }

    /**
     * Adds one row to the named entry collection from alternating key/value pairs and then saves
     * the whole owner, so the stored copy holds the new row; an odd number of kv items fails on
     * kv[i + 1].
     */
    private static void row(DynamicObject obj, String entry, Object... kv) {
        DynamicObject row = obj.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        ImcSaveServiceHelper.save(obj);
    }

    private static void set(DynamicObject obj, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            obj.set((String) kv[i], kv[i + 1]);
        }
        ImcSaveServiceHelper.save(obj);
    }

    /**
     * Builds and saves a sim_vatinvoice for org 100 whose device number and drawer match the
     * control's channel rows. With no goods codes given, it uses the two tax codes the type
     * allows. setBizControl runs before the save, so the stored invoice already carries the
     * control for business type 0001.
     */
    private static DynamicObject invoice(String amount, String... goodsCodes) {
        DynamicObject inv = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        set(inv, "orgid", 100L, "invoicetype", "026", "jqbh", "4990001", "salertaxno", "9144MA5",
                "invoiceamount", bd(amount), "orderno", "SO-1", "drawer", "张三");
        for (String code : goodsCodes.length == 0 ? new String[]{"1010101", "3040201"} : goodsCodes) {
            inv.getDynamicObjectCollection("items").addNew().set("goodscode", code);
        }
        IssuePolicyHelper.setBizControl("0001", inv);
        ImcSaveServiceHelper.save(inv);
        return inv;
    }

    /**
     * Passes only when makeIssuePolicy throws MsgException and its message contains text; the full
     * message is shown if the check fails.
     */
    private static void refused(DynamicObject inv, String text) {
        String message = assertThrows(MsgException.class, () -> IssuePolicyHelper.makeIssuePolicy(inv)).getMessage();
        assertTrue(message.contains(text), message);
    }

    @Test
    void logsTheUseReportsRemaindersAndRefusesPastTheDayLimit() {
        DynamicObject inv = invoice("250");
        IssuePolicyHelper.makeIssuePolicy(inv);
        IssuePolicyHelper.makeIssuePolicy(inv); // a retry counts the logged amount once
        DynamicObject log = MemoryStore.all("bdm_issue_policy_log").get(0);
        assertEquals(inv.getPkValue(), log.get("invoiceid"));
        assertEquals(bd("250"), log.getBigDecimal("useamount"));
        BizControlVo vo = IssuePolicyHelper.getBizControlVo(inv);
        // Worked: day limit 300 minus the logged 250 gives 50.00, and month limit 1000 minus 250
        // gives 750.00; assertEquals on BigDecimal also compares scale, so the helper must return
        // two decimals.
        assertEquals(bd("50.00"), vo.getDaySurplusLimit());
        assertEquals(bd("750.00"), vo.getMonthSurplusLimit());
        assertTrue(vo.isWarning());
        assertEquals("BC01", vo.getIssueBizType());
        assertEquals("0001", vo.getBizType());
        // A second invoice of 100 would raise the day total to 350, above 300, so the day limit
        // refuses it.
        refused(invoice("100"), "每日授信额度限制300.00");

        set(inv, "invoiceno", "2444001", "issuetime", new Date());
        // Once the invoice has a number and an issue time, the log row gets status 1 and that
        // number; deleteUseAmountLog then removes the row.
        IssuePolicyHelper.updateLogIssueSuccess(inv);
        log = MemoryStore.all("bdm_issue_policy_log").get(0);
        assertEquals("1", log.getString("issuestatus"));
        assertEquals("2444001", log.getString("invoiceno"));
        IssuePolicyHelper.deleteUseAmountLog(inv);
        assertTrue(MemoryStore.all("bdm_issue_policy_log").isEmpty());
    }

    @Test
    void setBizControlFindsTheControlOfTheOrg() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("orgid", 100L);
        // An empty business type code still resolves the control of org 100; an unknown code
        // throws, and an org with no control leaves bizcontroltype null.
        IssuePolicyHelper.setBizControl("", bill);
        assertEquals(control.getPkValue(), bill.getDynamicObject("bizcontroltype").getPkValue());
        assertThrows(MsgException.class, () -> IssuePolicyHelper.setBizControl("0009", bill));
        bill.set("orgid", 200L);
        IssuePolicyHelper.setBizControl(null, bill);
        assertNull(bill.get("bizcontroltype"));
    }

    @Test
    void checksSingleLimitTaxCodesMonthUseAndTimeWindow() {
        // 600 is above the type's single-invoice limit of 500.
        refused(invoice("600"), "单张限额500.00");
        // Code 9999 is not among the type's tax code rows, and the message counts item rows from
        // one.
        refused(invoice("10", "1010101", "9999"), "第2行明细，税收分类编码9999");
        // A logged use of 900 this month plus 200 passes the month limit of 1000; the day limit is
        // raised first so the day check cannot refuse the invoice instead.
        Fixture.save("bdm_issue_policy_log", "bizcontroltype", control, "createtime", new Date(), "useamount", bd("900"));
        set(control, "daylimt", bd("5000"));
        refused(invoice("200"), "当月授信额度限制1000.00");
        type.getDynamicObjectCollection("items").get(0).set("starttime", 86400);
        set(type);
        refused(invoice("10"), "不在开票时间段内");
    }

    @Test
    void roleLimitsTakeTheHighestForRuleOneElseTheLowest() {
        // User 7 holds roles 11 and 12, with single limits 400 and 100, while role 13 (limit 1) is
        // configured but not held. By default the lowest held limit, 100, refuses 150; with
        // rolelimitrule 1 the highest, 400, lets it pass.
        Fixture.save("perm_userrole", "user", 7L, "role", 11L);
        Fixture.save("perm_userrole", "user", 7L, "role", 12L);
        for (long role = 11; role <= 13; role++) {
            BigDecimal single = bd(role == 11 ? "400" : role == 12 ? "100" : "1");
            row(control, "rolelimit", "role", role, "singleinvoicelimit", single,
                    "dayinvoicelimit", bd("900"), "monthinvoicelimit", bd("900"));
        }
        DynamicObject inv = invoice("150");
        inv.set("invoicingoperator", 7L);
        refused(inv, "单张限额100.00");
        set(control, "rolelimitrule", "1");
        IssuePolicyHelper.makeIssuePolicy(inv);
    }

    @Test
    void channelsMustBeConfiguredForTheInvoiceKind() {
        DynamicObject inv = invoice("10");
        // Device 4990002 matches no configured device row.
        inv.set("jqbh", "4990002");
        refused(inv, "未配置该税盘设备");
        // Removing the device row leaves only the account channel, so the device channel check
        // fails until channelenable is set.
        control.getDynamicObjectCollection("entrychannel").remove(0);
        set(control);
        refused(inv, "税控通道未配置");
        set(control, "channelenable", true);
        IssuePolicyHelper.makeIssuePolicy(inv);

        set(control, "channelenable", false);
        // Type 082 plus a seller enterprise record with lqptchannel 1 asks for that channel kind;
        // turning the remaining row into channeltype 1 changes the refusal to the RPA channel
        // message.
        inv.set("invoicetype", "082");
        Fixture.save("bdm_enterprise_baseinfo", "number", "9144MA5", "lqptchannel", "1");
        refused(inv, "乐企通道未配置");
        control.getDynamicObjectCollection("entrychannel").get(0).set("channeltype", "1");
        set(control);
        refused(inv, "RPA通道未配置");
    }

    @Test
    void channelPolicyRulesChooseTheDrawersAccount() {
        // Under rule 001 the invoice's account is filled from the channel row whose drawer
        // matches; a drawer with no row is refused.
        DynamicObject policy = Fixture.save("bdm_channel_policy", "number", "CP01");
        row(policy, "item", "rulenumber", "001");
        set(control, "channelpolicy", policy);
        DynamicObject inv = invoice("10");
        inv.set("invoicetype", "082");
        IssuePolicyHelper.makeIssuePolicy(inv);
        assertEquals("rpa01", inv.getString("account"));
        inv.set("drawer", "李四");
        refused(inv, "开票人未匹配到对应账号");

        // The list is cached per order number and is cleared before the switch to rule 002, whose
        // run leaves a comma-terminated account list under that key.
        CacheHelper.remove("accountList_SO-1");
        policy.getDynamicObjectCollection("item").get(0).set("rulenumber", "002");
        set(policy);
        IssuePolicyHelper.makeIssuePolicy(inv);
        assertEquals("rpa01,", CacheHelper.get("accountList_SO-1"));
    }
}
