/*
 * Exercises CAService against the fake tax-control cloud configured at the fixture server's /ism
 * path. The tests cover applying for an enterprise CA, renewing it, checking it is usable, and
 * batch applying. Each test makes its own enterprise rows, reads them back with load after each
 * call, and checks castatus and a CA end date two years out.
 */
package kd.imc.bdm.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Enterprise CA through the tax-control cloud's message endpoint. */
class CAServiceTest {

    @BeforeEach
    void setUp() {
        Fixture.reset();
        // Points the ISMC URL at the fixture server, so every CA message goes to its fake cloud.
        Fixture.setting("dim_imc_config", "dim_imc_config_ismc_url", Fixture.server().getBaseUrl() + "/ismc");
    }

    private static String taxNo() {
        // The nanoTime suffix gives each call a distinct tax number, so enterprises from different
        // tests or calls never share a row.
        return "91440300" + System.nanoTime();
    }

    private static DynamicObject enterprise(String taxNo, String castatus, String publicPerson) {
        return Fixture.save("bdm_enterprise_baseinfo", "number", taxNo, "name", "企业" + taxNo,
                "publicperson", publicPerson, "castatus", castatus);
    }

    private static DynamicObject load(String taxNo) {
        return BusinessDataServiceHelper.load("bdm_enterprise_baseinfo", "", new QFilter("number", "=", taxNo).toArray())[0];
    }

    private static void assertTwoYears(Date end) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.YEAR, 2);
        // Allows one minute of drift around now plus two years. For example, an end date 30
        // seconds off still passes.
        assertTrue(Math.abs(expected.getTimeInMillis() - end.getTime()) < 60000L, String.valueOf(end));
    }

    @Test
    void caApplyNeedsAnAuthorisedDeviceAndWhatTheCloudAsks() {
        String taxNo = taxNo();
        DynamicObject ep = enterprise(taxNo, "0", "李四");
        Fixture.save("bdm_tax_equipment", "epinfo", ep, "authstatus", "0");

        // The only device is unauthorised (authstatus "0"), so the apply is refused locally with
        // 0999 and never reaches the cloud.
        MsgResponse refused = CAService.caApply("企业" + taxNo, taxNo, "李四");
        assertEquals("0999", refused.getErrorCode());
        assertEquals("存在授权的设备才可以申请CA", refused.getErrorMsg());

        Fixture.save("bdm_tax_equipment", "epinfo", ep, "authstatus", "1");
        // Once a device is authorised, an empty public person is refused by the cloud with 0001,
        // and castatus stays "0".
        assertEquals("0001", CAService.caApply("企业" + taxNo, taxNo, "").getErrorCode());
        assertEquals("0", load(taxNo).getString("castatus"));

        // A successful apply sets castatus "1" and an end date two years ahead.
        assertEquals("0000", CAService.caApply("企业" + taxNo, taxNo, "李四").getErrorCode());
        DynamicObject row = load(taxNo);
        assertEquals("1", row.getString("castatus"));
        assertTwoYears(row.getDate("caendtime"));
    }

    @Test
    void caUpdateRenewsAnIssuedCa() {
        String taxNo = taxNo();
        DynamicObject ep = enterprise(taxNo, "0", "李四");
        Fixture.save("bdm_tax_equipment", "epinfo", ep, "authstatus", "1");
        CAService.caApply("企业" + taxNo, taxNo, "李四");
        DynamicObject row = load(taxNo);
        // The end date is moved to yesterday, so the renewal must visibly push it forward by two
        // years.
        row.set("caendtime", new Date(System.currentTimeMillis() - 86400000L));
        SaveServiceHelper.update(row);

        assertEquals("0000", CAService.caUpdate(taxNo).getErrorCode());
        assertTwoYears(load(taxNo).getDate("caendtime"));
        // Completing without an exception shows the renewed CA passes the check.
        CAService.checkEnterpriseCaEnable(taxNo);

        String other = taxNo();
        enterprise(other, "0", "王五");
        // An enterprise that never applied gets 0999 on renewal, and its castatus is left at "0".
        assertEquals("0999", CAService.caUpdate(other).getErrorCode());
        assertEquals("0", load(other).getString("castatus"));
    }

    @Test
    void checkEnterpriseCaEnableRefusesUnknownUnappliedAndExpired() {
        String unknown = taxNo();
        // A tax number with no enterprise row throws, and the message names the tax number.
        assertTrue(assertThrows(MsgException.class, () -> CAService.checkEnterpriseCaEnable(unknown))
                .getMessage().contains(unknown));

        String unapplied = taxNo();
        enterprise(unapplied, "0", "李四");
        assertTrue(assertThrows(MsgException.class, () -> CAService.checkEnterpriseCaEnable(unapplied))
                .getMessage().contains("还未申请CA证书"));

        String expired = taxNo();
        // castatus "1" with an end date one second in the past must count as expired.
        Fixture.save("bdm_enterprise_baseinfo", "number", expired, "castatus", "1",
                "caendtime", new Date(System.currentTimeMillis() - 1000L));
        assertTrue(assertThrows(MsgException.class, () -> CAService.checkEnterpriseCaEnable(expired))
                .getMessage().contains("已过有效期"));
    }

    @Test
    void batchApplyCaAppliesOnlyWhereNotYetApplied() {
        Date end = new Date(System.currentTimeMillis() + 86400000L);
        DynamicObject applied = enterprise(taxNo(), "1", "张三");
        applied.set("caendtime", end);
        SaveServiceHelper.update(applied);
        DynamicObject fresh = enterprise(taxNo(), "0", "李四");
        DynamicObject incomplete = enterprise(taxNo(), "0", "");

        // Only enterprises with castatus "0" are applied. The one with an empty public person
        // stays at "0", the fresh one gets "1" with a two-year end, and the applied one keeps its
        // end date unchanged.
        CAService.batchApplyCA(Arrays.asList(applied, fresh, incomplete));

        DynamicObject freshRow = load(fresh.getString("number"));
        assertEquals("1", freshRow.getString("castatus"));
        assertTwoYears(freshRow.getDate("caendtime"));
        assertEquals("0", load(incomplete.getString("number")).getString("castatus"));
        assertEquals(end, load(applied.getString("number")).getDate("caendtime"));
        // the applied one was never sent: the cloud knows no CA to renew
        assertEquals("0999", CAService.caUpdate(applied.getString("number")).getErrorCode());
    }
}
