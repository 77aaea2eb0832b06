package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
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

/** P1: the issue policy as an issuing app runs it: setBizControl, makeIssuePolicy, then the log calls. */
class IssuePolicyHelperTest {

    private DynamicObject type;
    private DynamicObject control;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        type = Fixture.save("bdm_issue_biz_type", "number", "0001", "invoicelimit", new BigDecimal("500"));
        rows(type, "items", "starttime", 0, "endtime", 86400);
        rows(type, "itemtaxcode", "taxcode", "1010101");
        rows(type, "itemtaxcode", "taxcode", "3040201");
        control = Fixture.save("bdm_biz_control", "number", "BC01", "org", 100L, "issuebiztype", type,
                "daylimt", new BigDecimal("300"), "monthlimit", new BigDecimal("1000"), "warninglimit", new BigDecimal("800"));
        rows(control, "entrychannel", "channeltype", "3", "devno", "499000000001");
        rows(control, "entrychannel", "channeltype", "2", "account", "rpa01", "drawer", "张三");
    }

    private static void rows(DynamicObject obj, String entry, Object... kv) {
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

    private static DynamicObject invoice(String amount, String... goodsCodes) {
        DynamicObject inv = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        set(inv, "orgid", 100L, "invoicetype", "026", "jqbh", "499000000001", "salertaxno", "91440300MA5",
                "invoiceamount", new BigDecimal(amount), "orderno", "SO-1", "drawer", "张三");
        for (String code : goodsCodes.length == 0 ? new String[]{"1010101", "3040201"} : goodsCodes) {
            inv.getDynamicObjectCollection("items").addNew().set("goodscode", code);
        }
        IssuePolicyHelper.setBizControl("0001", inv);
        ImcSaveServiceHelper.save(inv);
        return inv;
    }

    private static String refused(DynamicObject inv) {
        return assertThrows(MsgException.class, () -> IssuePolicyHelper.makeIssuePolicy(inv)).getMessage();
    }

    @Test
    void logsTheUseAndRefusesPastTheDayLimit() {
        DynamicObject first = invoice("200");
        IssuePolicyHelper.makeIssuePolicy(first);

        DynamicObject log = MemoryStore.all("bdm_issue_policy_log").get(0);
        assertEquals(first.getPkValue(), log.get("invoiceid"));
        assertEquals(control.getPkValue(), log.getDynamicObject("bizcontroltype").getPkValue());
        assertEquals(0, new BigDecimal("200").compareTo(log.getBigDecimal("useamount")));
        assertEquals("0", log.getString("issuestatus"));
        String message = refused(invoice("150"));
        assertTrue(message.contains("每日授信额度限制300.00"), message);
        assertEquals(1, MemoryStore.all("bdm_issue_policy_log").size());
    }

    @Test
    void reportsRemaindersThenUpdatesAndDeletesTheLog() {
        DynamicObject inv = invoice("250");
        IssuePolicyHelper.makeIssuePolicy(inv);
        BizControlVo vo = IssuePolicyHelper.getBizControlVo(inv);
        assertEquals(new BigDecimal("50.00"), vo.getDaySurplusLimit());
        assertEquals(new BigDecimal("750.00"), vo.getMonthSurplusLimit());
        assertTrue(vo.isWarning());
        assertEquals("0001", vo.getIssueBizType());
        assertEquals("BC01", vo.getBizType());

        set(inv, "invoicecode", "", "invoiceno", "24440000000000000001", "issuetime", new Date());
        IssuePolicyHelper.updateLogIssueSuccess(inv);
        DynamicObject log = MemoryStore.all("bdm_issue_policy_log").get(0);
        assertEquals("1", log.getString("issuestatus"));
        assertEquals("24440000000000000001", log.getString("invoiceno"));
        assertEquals(LocalDate.now().toString().substring(0, 7), log.getString("usemonth"));

        IssuePolicyHelper.deleteUseAmountLog(inv);
        assertTrue(MemoryStore.all("bdm_issue_policy_log").isEmpty());
        assertEquals(new BigDecimal("1000.00"), IssuePolicyHelper.getBizControlVo(inv).getMonthSurplusLimit());
        assertFalse(IssuePolicyHelper.getBizControlVo(inv).isWarning());
    }

    @Test
    void setBizControlFindsTheControlOfTheOrg() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("orgid", 100L);
        IssuePolicyHelper.setBizControl("", bill);
        assertEquals(control.getPkValue(), bill.getDynamicObject("bizcontroltype").getPkValue());
        assertTrue(assertThrows(MsgException.class, () -> IssuePolicyHelper.setBizControl("0009", bill))
                .getMessage().contains("开票业务类型不存在"));

        bill.set("orgid", 200L);
        IssuePolicyHelper.setBizControl(null, bill);
        assertNull(bill.get("bizcontroltype"));
        assertTrue(assertThrows(MsgException.class, () -> IssuePolicyHelper.setBizControl("0001", bill))
                .getMessage().contains("该组织不存在企业开票业务管控"));
    }

    @Test
    void checksSingleLimitTimeWindowTaxCodesAndMonthUse() {
        assertTrue(refused(invoice("600")).contains("单张限额500.00"));
        assertTrue(refused(invoice("10", "1010101", "9999")).contains("第2行明细，税收分类编码9999"));

        Date monthStart = Date.from(LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        Fixture.save("bdm_issue_policy_log", "bizcontroltype", control, "createtime", monthStart, "useamount", new BigDecimal("900"));
        set(control, "daylimt", new BigDecimal("5000"));
        assertTrue(refused(invoice("200")).contains("当月授信额度限制1000.00"));

        type.getDynamicObjectCollection("items").get(0).set("starttime", 86400);
        ImcSaveServiceHelper.save(type);
        assertTrue(refused(invoice("10")).contains("不在开票时间段内"));
    }

    @Test
    void roleLimitsTakeTheHighestForRuleOneElseTheLowest() {
        Fixture.save("perm_userrole", "user", 7L, "role", 11L);
        Fixture.save("perm_userrole", "user", 7L, "role", 12L);
        rows(control, "rolelimit", "role", 11L, "singleinvoicelimit", new BigDecimal("400"),
                "dayinvoicelimit", new BigDecimal("900"), "monthinvoicelimit", new BigDecimal("900"));
        rows(control, "rolelimit", "role", 12L, "singleinvoicelimit", new BigDecimal("100"),
                "dayinvoicelimit", new BigDecimal("900"), "monthinvoicelimit", new BigDecimal("900"));
        rows(control, "rolelimit", "role", 13L, "singleinvoicelimit", BigDecimal.ONE,
                "dayinvoicelimit", BigDecimal.ONE, "monthinvoicelimit", BigDecimal.ONE);
        DynamicObject inv = invoice("150");
        inv.set("invoicingoperator", 7L);

        assertTrue(refused(inv).contains("单张限额100.00"));
        set(control, "rolelimitrule", "1");
        IssuePolicyHelper.makeIssuePolicy(inv);
        assertEquals(1, MemoryStore.all("bdm_issue_policy_log").size());
    }

    @Test
    void channelsMustBeConfiguredForTheInvoiceKind() {
        DynamicObject inv = invoice("10");
        inv.set("jqbh", "499000000002");
        assertTrue(refused(inv).contains("未配置该税盘设备"));
        control.getDynamicObjectCollection("entrychannel").remove(0);
        set(control);
        assertTrue(refused(inv).contains("税控通道未配置"));
        set(control, "channelenable", true);
        IssuePolicyHelper.makeIssuePolicy(inv);

        set(control, "channelenable", false);
        inv.set("invoicetype", "082");
        Fixture.save("bdm_enterprise_baseinfo", "number", "91440300MA5", "lqptchannel", "1");
        assertTrue(refused(inv).contains("乐企通道未配置"));
        control.getDynamicObjectCollection("entrychannel").get(0).set("channeltype", "1");
        set(control);
        assertTrue(refused(inv).contains("RPA通道未配置"));
    }

    @Test
    void channelPolicyRulesChooseTheDrawersAccount() {
        DynamicObject policy = Fixture.save("bdm_channel_policy", "number", "CP01");
        rows(policy, "item", "rulenumber", "001");
        set(control, "channelpolicy", policy);
        DynamicObject inv = invoice("10");
        inv.set("invoicetype", "082");
        IssuePolicyHelper.makeIssuePolicy(inv);
        assertEquals("rpa01", inv.getString("account"));
        inv.set("drawer", "李四");
        assertTrue(refused(inv).contains("开票人未匹配到对应账号"));

        CacheHelper.remove("accountList_SO-1");
        policy.getDynamicObjectCollection("item").get(0).set("rulenumber", "002");
        set(policy);
        IssuePolicyHelper.makeIssuePolicy(inv);
        assertEquals("rpa01,", CacheHelper.get("accountList_SO-1"));
    }
}
