/*
 * Sends JSON requests to the invoice-cloud aws service and returns the replies as JSONObject
 * results. An instance comes from newInstance, which reads the base URL and an optional proxy from
 * dim_imc_config_fpy; every later request reuses both. For a business call, postAppJson(msgType,
 * ...) finds the credentials row for a client id, gets a token from the per-org cache or the token
 * endpoint, builds the typed URL, AES-encrypts the body with the row's encrypt_key and posts it.
 * Any failure becomes an errcode 0001 result. Static helpers resolve credentials by tax number,
 * falling back to global config, and rewrite known host prefixes in URLs.
 */
package kd.imc.bdm.common.service;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.AwsFpyConstant;
import kd.imc.bdm.common.dto.aws.AwsConfigDTO;
import kd.imc.bdm.common.helper.UnitTestHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.AesUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.MD5;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票云接口请求服务
 */
public class AwsFpyService {
    private static Log LOGGER = LogFactory.getLog(AwsFpyService.class);
    /**
     * Base address that getAccessToken and getUrl put their paths after; newInstance never leaves
     * it blank.
     */
    private String baseUrl;
    /**
     * Passed to every HttpUtil post; taken from config without the blank check that the URL gets.
     */
    private String proxy;

    /**
     * Private, so instances come only from newInstance, which checks the URL first.
     */
    private AwsFpyService(String baseUrl, String proxy) {
        this.baseUrl = baseUrl;
        this.proxy = proxy;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getProxy() {
        return proxy;
    }

    // 构造,获取aws服务的请求参数
    public static AwsFpyService newInstance() {
        Map<String, String> dimImcConfigFpyMap = ImcConfigUtil.getValue("dim_imc_config_fpy");
        String url = ImcConfigUtil.getValue(dimImcConfigFpyMap, "url", "dim_imc_config_fpy_url");
        // A blank URL stops construction here, because every request address is built as baseUrl
        // plus a suffix.
        if (StringUtils.isBlank(url)) {
            throw new KDBizException(
                    ResManager.loadKDString("请先到发票云》系统管理》发票云授权配置,配置好授权信息", "AwsFpyService_0", "imc-bdm-common"));
        }
        return new AwsFpyService(url, ImcConfigUtil.getValue(dimImcConfigFpyMap, "proxy", "dim_imc_config_fpy_url_proxy"));
    }

    /**
     * 向aws发送加密后的请求数据
     *
     * @param msgType
     *            请求类型
     * @param orgId
     *            业务组织
     * @param body
     *            请求aws的参数
     * @param inputClientId
     *            发票云clientid
     * @return
     */
    public JSONObject postAppJson(String msgType, Long orgId, Map<String, Object> body, String inputClientId) {
        // 返回值
        JSONObject result = new JSONObject();
        // Every path that does not return a non-null response ends with errcode 0001 and a
        // description: an AES error, the message of any other exception (lookup, token, HTTP), or
        // a request-failed text when the response is null.
        try {
            // 根据clientid确定aws配置
            DynamicObject configResult = getAwsConfig(inputClientId);
            // 获取token
            String token = getAccessToken(orgId, configResult);
            String url = getUrl(msgType, token);
            // The plain JSON body is encrypted with the row's encrypt_key; a
            // GeneralSecurityException from here is reported as an AES failure below.
            String req = AesUtil.encrypt(JSONObject.toJSONString(body), configResult.getString("encrypt_key"));
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(MessageFormat.format("开始同步aws销项数据,请求地址{0},请求参数{1},加密后字符串{2}", url,
                        JSONObject.toJSONString(body), req));
            }
            // Uses the charset overload, which returns null on any HTTP or parse error; that
            // overload does not read its charset argument.
            JSONObject response = postAppJson(url, req, "UTF-8");
            if (response != null) {
                return response;
            }
            result.put("description", ResManager.loadKDString("请求发票云失败", "AwsFpyService_16", "imc-bdm-common"));
        } catch (GeneralSecurityException e1) {
            LOGGER.error("请求发票云加密异常", e1);
            result.put("description", ResManager.loadKDString("AES加密失败", "AwsFpyService_3", "imc-bdm-common"));
        } catch (Exception e) {
            LOGGER.error("请求发票云异常", e);
            result.put("description", e.getMessage());
        }
        result.put("errcode", "0001");
        return result;
    }

    /**
     * 同步aws销项数据
     *
     * @param url
     *            请求aws地址
     * @param body
     *            加密后的参数
     * @param charset
     *            字符集
     * @return
     */
    public JSONObject postAppJson(String url, String body, String charset) {
        try {
            // Any exception from the post or the JSON parse is logged and turned into null, so
            // callers must null-check.
            return JSONObject.parseObject(HttpUtil.doPostJson(url, proxy, null, body));
        } catch (Exception e) {
            LOGGER.error("postAppJson-Exception:", e);
        }
        return null;
    }

    /**
     * Unlike the charset overload, I/O errors from the post propagate as IOException; only a parse
     * failure gives null, and the raw response is logged.
     */
    public JSONObject postAppJson(String url, String body) throws IOException {
        String responseBody = HttpUtil.doPostJson(url, proxy, null, body);
        try {
            return JSONObject.parseObject(responseBody);
        } catch (Exception e) {
            LOGGER.error("postAppJson-Exception:" + responseBody, e);
            return null;
        }
    }

    /**
     * 获取aws发票云中的token，优先从缓存中获取
     * 
     * @param orgId
     * @param configResult
     * @return
     * @throws IOException
     */
    public String getAccessToken(Long orgId, DynamicObject configResult) throws IOException {
        // One cache entry per org, e.g. orgId 100 uses bdm_aws_fpy_token:100.
        String key = "bdm_aws_fpy_token:" + orgId;
        String token = CacheHelper.get(key);
        // An empty cached value counts as a miss and leads to a fresh token request.
        if (StringUtils.isNotEmpty(token)) {
            return token;
        }
        String clientId = configResult.getString("client_id");
        String clientSecret = configResult.getString("client_secret");
        LOGGER.info("获取发票云配置：clientId=" + clientId);
        String access_token = getAccessToken(clientId, clientSecret);
        if (StringUtils.isNotEmpty(access_token)) {
            // Only non-empty tokens are stored, with 1800 passed to CacheHelper as the lifetime.
            CacheHelper.put(key, access_token, 1800);
        }
        return access_token;
    }

    /**
     * 调用AWS接口获取token
     * 
     * @param clientId
     * @param clientSecret
     * @return
     * @throws IOException
     */
    public String getAccessToken(String clientId, String clientSecret) throws IOException {
        JSONObject jsonObject = new JSONObject();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The sign is the MD5 hex of clientId, clientSecret and the millisecond timestamp joined
        // with no separator, e.g. id abc, secret xyz and timestamp 1000 sign abcxyz1000; the
        // request carries only sign, timestamp and client_id, never the secret.
        String sign = MD5.md5Hex(clientId + clientSecret + timestamp);
        String url = baseUrl + "/base/oauth/token";
        // 生成报文中的参数sign,timestamp,clientId
        jsonObject.put("sign", sign);
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("client_id", clientId);
        LOGGER.info("请求发票云token clientId:" + clientId);
        LOGGER.info("请求发票云token:" + url + " param:" + jsonObject.toJSONString());
        JSONObject resultObj;
        // Under unit tests no request is sent; the empty object then lacks errcode 0000 and takes
        // the failure branch.
        if (UnitTestHelper.isUnitTest()) {
            resultObj = new JSONObject();
        } else {
            resultObj = postAppJson(url, jsonObject.toJSONString());
        }
        // Null here means the body could not be parsed as a JSON object.
        if (resultObj == null) {
            throw new KDBizException(ResManager.loadKDString("请求发票云token失败", "AwsFpyService_15", "imc-bdm-common"));
        }
        LOGGER.info("请求发票云token返回:" + resultObj.toJSONString());
        // errcode为0000表示成功，其他返回失败
        if (ErrorType.SUCCESS.getCode().equals(resultObj.get("errcode"))) {
            return resultObj.getString("access_token");
        } else {
            LOGGER.info("请求发票云token失败:" + resultObj);
            // The server's description becomes the exception message, which the business
            // postAppJson then returns as its description.
            throw new KDBizException(resultObj.getString("description"));
        }
    }

    /**
     * 根据clientid定位到er_bd_kdinvoicecloudcfg中的一条数据
     * 获取clientid，clientsecret，encryptkey这些数据
     * 
     * @param inputClientId
     * @return
     */

    public DynamicObject getAwsConfig(String inputClientId) {
        // A blank client id is rejected before any query.
        if (StringUtils.isBlank(inputClientId)) {
            LOGGER.error("dim_imc_config_fpy_clientId配置为空");
            throw new KDBizException(String.format(
                    ResManager.loadKDString("%s_clientId配置为空", "AwsFpyService_14", "imc-bdm-common"), "dim_imc_config_fpy"));
        }
        // 按clientid查询发票云配置
        DynamicObject configResult = QueryServiceHelper.queryOne("er_bd_kdinvoicecloudcfg",
                "client_id,client_secret,encrypt_key", new QFilter("client_id", "=", inputClientId).toArray());
        // All three fields must be non-blank. A missing row or any blank field throws with the
        // client id in the message, so callers can rely on client_id, client_secret and
        // encrypt_key being present.
        if (configResult == null || StringUtils.isBlank(configResult.getString("client_id"))
                || StringUtils.isBlank(configResult.getString("client_secret"))
                || StringUtils.isBlank(configResult.getString("encrypt_key"))) {
            LOGGER.error("当前组织未配置发票云接口参数，请先配置发票云接口参数");
            throw new KDBizException(String.format(
                    ResManager.loadKDString("获取发票云配置有误，clientid为%s，无法同步，请前往系统服务云-》基础资料-》财务数据-》发票云配置中进行相关配置",
                            "AwsFpyService_12", "imc-bdm-common"),
                    inputClientId));
        }
        return configResult;
    }

    public String getUrl(String type, String token) {
        // For example, baseUrl b, a type that maps to /x and token t give
        // b/x?access_token=t&encry_type=GCM; the token is appended without URL encoding.
        return baseUrl + AwsFpyConstant.getUrl(type) + "?access_token=" + token + "&encry_type=GCM";

    }

    /**
     * 获取发票云配置
     * 当税号在er_bd_kdinvoicecloudcfg不存在的情况下就去dim_imc_config_fpy拿clientId、clientSecret、encryptKey
     * 
     * @param taxNo
     * @return
     */
    public static AwsConfigDTO getAwsConfigByTaxNo(Object taxNo) {
        // 取配置
        QFilter enableQFilter = new QFilter("enable", "=", Boolean.TRUE).and("taxregnum", "=", taxNo);
        // Only enabled rows with this tax number are considered, and queryOne returns a single one
        // of them.
        DynamicObject configResult = QueryServiceHelper.queryOne("er_bd_kdinvoicecloudcfg",
                "client_id,client_secret,encrypt_key", new QFilter[] {enableQFilter});
        Map<String, String> awsConfigMap = ImcConfigUtil.getValue("dim_imc_config_fpy");
        AwsConfigDTO awsConfig;
        // When no usable row exists, the global clientid, clientsecret and encryptkey entries are
        // used instead; these values get no blank check.
        if (configResult == null || StringUtils.isBlank(configResult.getString("client_id"))
                || StringUtils.isBlank(configResult.getString("client_secret"))
                || StringUtils.isBlank(configResult.getString("encrypt_key"))) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("未成系统云中获取到clientid，从全局配置中获取");
            }

            awsConfig = new AwsConfigDTO();
            awsConfig.setClientId(ImcConfigUtil.getValue(awsConfigMap, "clientid", "dim_imc_config_fpy_clientid"));
            awsConfig.setClientSecret(
                    ImcConfigUtil.getValue(awsConfigMap, "clientsecret", "dim_imc_config_fpy_clientsecret"));
            awsConfig.setEncryptKey(ImcConfigUtil.getValue(awsConfigMap, "encryptkey", "dim_imc_config_fpy_encryptkey"));
        } else {
            // Otherwise DynamicObjectUtil maps the row's fields onto the DTO.
            awsConfig = DynamicObjectUtil.dynamicObject2Bean(AwsConfigDTO.class, configResult);
        }

        // URL and proxy always come from global config, whichever source supplied the credentials.
        awsConfig.setUrl(ImcConfigUtil.getValue(awsConfigMap, "url", "dim_imc_config_fpy_url"));
        // The proxy is read straight from the map by its full key, not through
        // ImcConfigUtil.getValue like the URL.
        awsConfig.setProxyUrl(awsConfigMap.get("dim_imc_config_fpy_url_proxy"));
        return awsConfig;
    }

    public static String replaceUrl(String url) {
        // Blank input is returned unchanged.
        if (StringUtils.isBlank(url)) {
            return url;
        }
        // 1.查询替换参数配置
        Map<String, String> config = ImcConfigUtil.getValue("replace_url_config");
        // When both beReplaced and replaceTo are set, that pair wins and the fixed host rules
        // below are skipped. beReplaced is a regular expression for String.replaceAll, so a '.' in
        // it matches any character.
        if (!CollectionUtils.isEmpty(config) && StringUtils.isNotBlank(config.get("beReplaced"))
                && StringUtils.isNotBlank(config.get("replaceTo"))) {
            url = url.replaceAll(config.get("beReplaced"), config.get("replaceTo"));
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("替换后的地址为%s", url));
            }
            return url;
        }

        Map<String, String> map = ImcConfigUtil.getValue("dim_imc_config_fpy");
        String awsUrl = ImcConfigUtil.getValue(map, "url", "dim_imc_config_fpy_url");
        if (StringUtils.isNotBlank(awsUrl)) {
            // 去掉可能存在的/
            if (awsUrl.endsWith("/")) {
                // The trailing '/' is removed so the path that followed the replaced prefix keeps
                // a single separator.
                awsUrl = awsUrl.substring(0, awsUrl.length() - 1);
            }
            // Each of three fixed host prefixes is replaced, again by regular expression, with the
            // configured base URL.
            url = url.replaceAll("https://api.piaozone.com", awsUrl);
            url = url.replaceAll("https://api-sit.piaozone.com/test", awsUrl);
            url = url.replaceAll("https://api-dev.piaozone.com/test", awsUrl);
            return url;
        }
        // With no replacement pair and no configured URL, the input comes back as it was.
        return url;
    }
}
