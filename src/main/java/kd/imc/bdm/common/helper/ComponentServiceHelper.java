/*
 * Builds per-device addresses for a remote component service and posts JSON requests to it. The
 * base address comes from OpenInvoiceService config with the tenant id appended, is cached, and
 * gets the device number appended on each call. Both doPost overloads read a timeout from
 * getReadTime and pass the body through setTraceId2Request, which adds traceId and readTime. They
 * then log the request and response and save an ApiLogService record. The typed overload turns
 * every failure into a ComponentResponse with code "9999". The JSONObject overload throws
 * MsgException instead.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.service.ApiLogService;
import kd.imc.bdm.common.service.OpenInvoiceService;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class ComponentServiceHelper {

    private static Log LOGGER = LogFactory.getLog(ComponentServiceHelper.class);


    /**
     * Resolves the address through getComponentUrl, then passes that address and the device number
     * to EquipmentHelper.AsyncSaveDevicesStockData before returning it.
     */
    public static String getComponentRequestUrl(final String devNo) {

        String remoteUrl = ComponentServiceHelper.getComponentUrl(devNo);
        //异步保存设备库存数据
        EquipmentHelper.AsyncSaveDevicesStockData(remoteUrl, devNo);
        return remoteUrl;
    }

    /**
     * 获取长连接地址
     */
    public static String getComponentUrl(final String devNo) {
        // 从缓存中获取
        String remoteUrl = CacheHelper.get("cache_component_request_url");
        // On a cache miss the base is the configured prefix followed by the tenant id, so prefix P
        // and tenant T give PT. That value is cached under a fixed key with expiry 4*60*60.
        if (StringUtils.isBlank(remoteUrl)) {
            Map<String, String> config = OpenInvoiceService.getConfig();
            try {
                remoteUrl = config.get("dim_imc_config_component_url");
                remoteUrl = String.format("%s%s", remoteUrl, RequestContext.get().getTenantId());
                CacheHelper.put("cache_component_request_url", remoteUrl, 4 * 60 * 60);

            } catch (Exception e) {
                LOGGER.error("从税控系统云获取组件长连接地址失败", e);
                throw new MsgException(e,
                    String.format(ResManager.loadKDString("从税控系统云获取组件长连接地址失败 %s",
                            "ComponentServiceHelper_11", "imc-bdm-common"), e.getMessage()));
            }
        }
        // The device number is appended after the cache step, so the cached value never contains
        // one and a single entry serves every device. For example, cached PT plus device D returns
        // PTD.
        remoteUrl += devNo;
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("log_component_url: " + remoteUrl);
        }
        return remoteUrl;
    }



    /**
     * Returns the timeout in milliseconds, defaulting to 1000*120 = 120000. If the config value is
     * blank, the default is used and a one-entry JSON map holding it is cached under "component"
     * with expiry 24*60*60. Any exception, including a non-numeric value such as "abc" failing
     * parseInt, falls back to 120000. A value of "60000" yields 60000.
     */
    public static int getReadTime() {
        int defaultReadTime = 1000 * 120;
        int readTime = defaultReadTime;
        try {
            String configValue = ImcConfigUtil.getValue("component", "component_read_time");
            if (StringUtils.isBlank(configValue)) {
                configValue = String.valueOf(defaultReadTime);
                Map<String, String> map = new HashMap<>(1);
                map.put("component_read_time", String.valueOf(defaultReadTime));
                String cacheStr = SerializationUtils.toJsonString(map);
                CacheHelper.put("component", cacheStr, 24 * 60 * 60);
            }
            readTime = Integer.parseInt(configValue);

        }catch (Exception ignored){}
        return readTime;
    }

    /**
     * Transport and parse failures never escape this method. Each catch below logs the error and
     * returns code "9999" with a message, and the generic case includes the current traceId.
     */
    public static <T> ComponentResponse<T> doPost(final String url, final String requestJson, final Class<T> tClass) {

        try {

        	ApiLogService apiLogService = new ApiLogService("component",url,requestJson);

        	if (LOGGER.isInfoEnabled()) {
        	    LOGGER.info("log_component_request: " + requestJson);
        	}
            // The same value is sent twice: as both timeout arguments of HttpUtil.doPostJson and
            // as the readTime field in the request body.
            int readTime=getReadTime();
            // 建立连接并设置超时时间
            String response = HttpUtil.doPostJson(url, null, setTraceId2Request(requestJson,readTime), readTime, readTime);
            

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("log_component_response: " + response);
            }
            
            // 记录接口日志
            apiLogService.saveLog(response);
           

            // An empty body or the literal "{}" short-circuits to a "9999" response with no
            // parsing and a null payload and list.
            if (StringUtils.isEmpty(response) || response.equals("{}")) {
                return new ComponentResponse<T>("9999",
                        "获取设备信息为空，请检查发票云客户端连接状态", null, null, null);
            }

            JSONObject jsonObject = JSONObject.parseObject(response);

            String errcode = jsonObject.getString("errcode");

            String description = jsonObject.getString("description");
            // Keeps only the text between the returnmsg tags. For example,
            // "x<returnmsg>ok</returnmsg>y" becomes "ok".
            if (StringUtils.isNotEmpty(description) && description.contains("<returnmsg>")) {
                description = description.substring(description.indexOf("<returnmsg>") + "<returnmsg>".length(),
                        description.indexOf("</returnmsg>"));
            }
            // 总张数
            Integer zjls = 0;
            // zjls stays 0 when the key is absent.
            if (jsonObject.containsKey("zjls")) {
                zjls = jsonObject.getInteger("zjls");
            }

            // The payload for T is taken from "sjd" first, then "data". If neither key exists, the
            // whole response string is parsed as T.
            if (jsonObject.containsKey("sjd")) {
                response = jsonObject.getString("sjd");
            } else if (jsonObject.containsKey("data")) {
                response = jsonObject.getString("data");
            }

            T tobj = JSONObject.parseObject(response, tClass);

            List<T> tobjs = new ArrayList<>();

            // 解析列表数据
            if (jsonObject.containsKey("lists")) {
                // Without a "lists" key the list stays empty rather than null.
                tobjs = JSONArray.parseArray(jsonObject.getString("lists"), tClass);
            }

            return new ComponentResponse<T>(errcode, description, zjls, tobj, tobjs);

        } catch (NoHttpResponseException e) {
            LOGGER.error("do component request error,caused by ", e);
            return new ComponentResponse<T>("9999", "NoHttpResponseException,请稍后重试");
        } catch (ConnectTimeoutException e) {
            LOGGER.error("do component request error,caused by ", e);
            return new ComponentResponse<T>("9999", "连接超时，请稍后重试");
        } catch (SocketTimeoutException e) {
            LOGGER.error("do component request error,caused by ", e);
            return new ComponentResponse<T>("9999", "响应超时，请稍后重试");
        } catch (MsgException e) {
            LOGGER.error("do component request error,caused by ", e);
            return new ComponentResponse<T>("9999", e.getErrorMsg());
        } catch (Exception e) {
            LOGGER.error("do component request error,caused by ", e);
            return new ComponentResponse<T>("9999",
                String.format(ResManager.loadKDString("内部处理异常，traceid为[%s]",
                        "ComponentServiceHelper_6", "imc-bdm-common"),
                    RequestContext.get().getTraceId()));
        }
    }
    
    /**
     * Returns the parsed response and reports every failure by throwing MsgException. Unlike the
     * typed overload, "{}" is not treated as empty here; it returns an empty JSONObject.
     */
    public static JSONObject doPost(final String url, final String requestJson) {

        try {
        	
        	if (LOGGER.isInfoEnabled()) {
        	    LOGGER.info("log_component_request: " + requestJson);
        	}
        	
        	ApiLogService apiLogService = new ApiLogService("component",url,requestJson);
        	
        	
            int readTime=getReadTime();
            // 建立连接并设置超时时间
            String response = HttpUtil.doPostJson(url, null, setTraceId2Request(requestJson,readTime), readTime, readTime);
            
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("log_component_response: " + response);
            }
            
         // 记录接口日志
            apiLogService.saveLog(response);

            // Only an empty body is rejected at this point. Any non-empty text goes on to
            // JSONObject.parseObject.
            if (StringUtils.isEmpty(response)) {
                throw new MsgException(ResManager.loadKDString("与税控系统通讯失败，为保证数据一致，请重试",
                        "ComponentServiceHelper_7", "imc-bdm-common"));
            }

            return JSONObject.parseObject(response);
        } catch (NoHttpResponseException e) {
            LOGGER.error("do component request error,caused by ", e);
            throw new MsgException(e,
                ResManager.loadKDString("NoHttpResponseException，请稍后重试", "ComponentServiceHelper_8",
                        "imc-bdm-common"));
        } catch (ConnectTimeoutException e) {
            LOGGER.error("do component request error,caused by ", e);
            throw new MsgException(e,
                ResManager.loadKDString("连接超时，请稍后重试", "ComponentServiceHelper_4",
                        "imc-bdm-common"));
        } catch (SocketTimeoutException e) {
            LOGGER.error("do component request error,caused by ", e);
            throw new MsgException(e,
                ResManager.loadKDString("响应超时，请稍后重试", "ComponentServiceHelper_5",
                        "imc-bdm-common"));
        } catch (ConnectException e) {
            // This branch rethrows with a fixed English message and, unlike the other catches,
            // writes nothing to the log.
            throw new MsgException(e,
                "java.net.ConnectException: Connection timed out");
        } catch (Exception e) {
            LOGGER.error("log_component_request异常: ", e);
            throw new MsgException(e,String.format(ResManager.loadKDString("组件请求异常_%s",
                    "ComponentServiceHelper_12", "imc-bdm-common"), e.getMessage()));
        }
    }

    /**
     * Parses the body, adds traceId and readTime keys, and reserializes it. For example,
     * {"czlx":1} with readTime 120000 gains both keys. If the body is not a JSON object or any
     * step throws, the original string is returned unchanged, so the request is still sent.
     */
    private static String setTraceId2Request(String requestStr,int readTime) {
        try {
            JSONObject request = JSONObject.parseObject(requestStr);
            request.put("traceId", RequestContext.get().getTraceId());
            request.put("readTime",readTime);
            requestStr = JSONObject.toJSONString(request);
        } catch (Exception ignored) {

        }
        return requestStr;
    }
}
