/*
 * Exercises AwsFpyService against the fixture's fake invoice cloud. The tests cover building the
 * service from settings, posting encrypted JSON with a token cached per org, finding the client
 * config by client id or tax number, and rewriting file URLs. client registers the same client id,
 * secret and key both in the fake cloud and as an enabled er_bd_kdinvoicecloudcfg row, so the two
 * sides agree unless a test changes one of them.
 */
package kd.imc.bdm.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.dto.aws.AwsConfigDTO;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Requests to the invoice cloud (played by the stand-in's InvoiceCloudPart). */
class AwsFpyServiceTest {

    /**
     * The encrypt key shared by the fake cloud and the saved config rows.
     */
    private static final String KEY = "0123456789abcdef";

    private String cloudUrl;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        // Cached settings and the tokens of orgs 100 and 200 are cleared, so no earlier test's
        // token or URL carries over.
        for (String key : new String[]{"dim_imc_config_fpy", "replace_url_config", "bdm_aws_fpy_token:100",
                "bdm_aws_fpy_token:200"}) {
            CacheHelper.remove(key);
        }
        cloudUrl = Fixture.server().getBaseUrl() + "/fpy";
    }

    private void client(String clientId, String secret, String taxNo) {
        Fixture.server().invoiceCloud().registerClient(clientId, secret, KEY);
        Fixture.save("er_bd_kdinvoicecloudcfg", "client_id", clientId, "client_secret", secret, "encrypt_key", KEY,
                "enable", Boolean.TRUE, "taxregnum", taxNo);
    }

    @Test
    void newInstanceRefusesWithoutTheCloudUrl() {
        // With no cloud URL configured, newInstance throws, and the message points to the
        // invoice-cloud authorisation settings.
        KDBizException e = assertThrows(KDBizException.class, AwsFpyService::newInstance);
        assertTrue(e.getMessage().contains("发票云授权配置"), e.getMessage());
    }

    @Test
    void postAppJsonSendsTheEncryptedBodyWithATokenCachedPerOrg() {
        Fixture.setting("dim_imc_config_fpy", "dim_imc_config_fpy_url", cloudUrl);
        client("C-POST", "secret-1", "91TAXPOST");
        Map<String, Object> body = new HashMap<>();
        body.put("billNo", "B-001");
        AwsFpyService service = AwsFpyService.newInstance();

        JSONObject answer = service.postAppJson("saveBill", 100L, body, "C-POST");

        assertEquals("0000", answer.getString("errcode"), answer.toJSONString());
        assertEquals("B-001", answer.getJSONObject("data").getString("billNo"));
        // The token is cached under bdm_aws_fpy_token plus the org id, here 100.
        assertNotNull(CacheHelper.get("bdm_aws_fpy_token:100"));

        // the cloud's administrators change the secret: org 100 keeps its cached token, org 200 is refused
        Fixture.server().invoiceCloud().registerClient("C-POST", "secret-2", KEY);
        // Org 100 still has its cached token, so the changed secret is never needed.
        assertEquals("0000", service.postAppJson("saveBill", 100L, body, "C-POST").getString("errcode"));
        // Org 200 has no cached token and must ask for one with secret-1 from the config row. The
        // cloud now expects secret-2, so the reply is errcode 0001 with a signature error.
        JSONObject refused = service.postAppJson("saveBill", 200L, body, "C-POST");
        assertEquals("0001", refused.getString("errcode"));
        assertTrue(refused.getString("description").contains("签名错误"), refused.toJSONString());
    }

    @Test
    void getAwsConfigRefusesBlankAndUnknownClientIds() {
        Fixture.setting("dim_imc_config_fpy", "url", cloudUrl);
        AwsFpyService service = AwsFpyService.newInstance();
        client("C-KNOWN", "secret", "91TAXKNOWN");

        // The config row is looked up by client id and returned with its columns, including
        // encrypt_key.
        assertEquals(KEY, service.getAwsConfig("C-KNOWN").getString("encrypt_key"));
        KDBizException unknown = assertThrows(KDBizException.class, () -> service.getAwsConfig("C-UNKNOWN"));
        assertTrue(unknown.getMessage().contains("clientid为C-UNKNOWN"), unknown.getMessage());
        // A client id of one space counts as blank and gets the empty-config message, not the
        // unknown-client one.
        KDBizException blank = assertThrows(KDBizException.class, () -> service.getAwsConfig(" "));
        assertTrue(blank.getMessage().contains("clientId配置为空"), blank.getMessage());
    }

    @Test
    void getAwsConfigByTaxNoFallsBackToTheSettingsGroup() {
        client("C-TAX", "secret-tax", "91TAX1");
        Fixture.save("er_bd_kdinvoicecloudcfg", "client_id", "C-OFF", "client_secret", "s", "encrypt_key", KEY,
                "enable", Boolean.FALSE, "taxregnum", "91TAX2");
        Fixture.setting("dim_imc_config_fpy", "dim_imc_config_fpy_clientid", "C-GROUP");
        Fixture.setting("dim_imc_config_fpy", "clientsecret", "secret-group");
        Fixture.setting("dim_imc_config_fpy", "encryptkey", "key-group");
        Fixture.setting("dim_imc_config_fpy", "url", cloudUrl);
        Fixture.setting("dim_imc_config_fpy", "dim_imc_config_fpy_url_proxy", "127.0.0.1:3128");

        // An enabled config row matching the tax number supplies the client id and secret. URL and
        // proxy still come from the settings group.
        AwsConfigDTO own = AwsFpyService.getAwsConfigByTaxNo("91TAX1");
        assertEquals("C-TAX", own.getClientId());
        assertEquals("secret-tax", own.getClientSecret());
        assertEquals(cloudUrl, own.getUrl());
        assertEquals("127.0.0.1:3128", own.getProxyUrl());

        // The row for 91TAX2 is disabled, so every credential falls back to the settings group.
        AwsConfigDTO group = AwsFpyService.getAwsConfigByTaxNo("91TAX2");
        assertEquals("C-GROUP", group.getClientId());
        assertEquals("secret-group", group.getClientSecret());
        assertEquals("key-group", group.getEncryptKey());
        assertEquals(cloudUrl, group.getUrl());
    }

    @Test
    void replaceUrlUsesTheReplaceConfigElseTheCloudUrl() {
        Fixture.setting("dim_imc_config_fpy", "url", cloudUrl + "/");
        // With no replace config, the host part is replaced by the cloud URL, and its trailing
        // slash is not doubled. The second host also loses its extra /test path segment.
        assertEquals(cloudUrl + "/file/a.pdf", AwsFpyService.replaceUrl("https://api.piaozone.com/file/a.pdf"));
        assertEquals(cloudUrl + "/file/b.pdf", AwsFpyService.replaceUrl("https://api-sit.piaozone.com/test/file/b.pdf"));

        // Once beReplaced and replaceTo are set, they take precedence over the cloud URL.
        Fixture.setting("replace_url_config", "beReplaced", "https://api.piaozone.com");
        Fixture.setting("replace_url_config", "replaceTo", "http://intranet.example");
        try {
            assertEquals("http://intranet.example/file/a.pdf",
                    AwsFpyService.replaceUrl("https://api.piaozone.com/file/a.pdf"));
        } finally {
            // The cache is dropped in finally so the replace settings cannot leak into later
            // tests, even when the assertion fails.
            ImcConfigUtil.removeCache("replace_url_config");
        }
    }
}
