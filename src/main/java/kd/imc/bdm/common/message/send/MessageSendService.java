/*
 * Sends a MsgRequest as a JSON body to the URL configured under dim_imc_config_ismc_url and
 * converts the reply into a MsgResponse. A missing URL, an empty reply, an I/O error or a JSON
 * parse error each become a response with ErrorType.FAIL's code.
 */
package kd.imc.bdm.common.message.send;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgRequest;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.service.OpenInvoiceService;
import kd.imc.bdm.common.util.HttpUtil;

/**
 * 向税控系统云发送消息（JSON over HTTP，地址为配置项dim_imc_config_ismc_url）
 */
public class MessageSendService {

    private static final Log LOGGER = LogFactory.getLog(MessageSendService.class);

    /**
     * 发送消息并转换应答，通讯失败或未配置地址时返回处理失败的应答
     */
    public static MsgResponse send(MsgRequest request) {
        String url = OpenInvoiceService.getConfig().get("dim_imc_config_ismc_url");
        // A blank URL returns a failure before any HTTP call is made.
        if (StringUtils.isBlank(url)) {
            return fail(ResManager.loadKDString("未配置税控系统云消息地址", "MessageSendService_0", "imc-bdm-common",
                    new Object[0]));
        }
        JSONObject body = new JSONObject();
        body.put("msgId", request.getMsgId());
        body.put("msgType", request.getMsgType());
        // reqData is placed as an object, so it is serialised inside the body rather than as a
        // quoted string.
        body.put("reqData", request.getReqData());
        try {
            String answer = HttpUtil.doPostJson(url, null, null, body.toJSONString());
            // The guard means the log string is built only when info logging is on.
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("ismc message %s %s response: %s", request.getMsgType(), request.getMsgId(),
                        answer));
            }
            JSONObject json = JSONObject.parseObject(answer);
            // parseObject returns null for an empty answer, and that case is reported as an empty
            // reply.
            if (json == null) {
                return fail(ResManager.loadKDString("税控系统云应答为空", "MessageSendService_1", "imc-bdm-common",
                        new Object[0]));
            }
            MsgResponse response = new MsgResponse();
            // The remote codes are copied exactly as returned; this method does not judge success.
            response.setErrorCode(json.getString("errorCode"));
            response.setErrorMsg(json.getString("errorMsg"));
            response.setRespData(json.getString("respData"));
            return response;
        } catch (IOException | JSONException e) {
            LOGGER.error("send ismc message error: " + request.getMsgId(), e);
            return fail(String.format(ResManager.loadKDString("与税控系统云通讯失败：%s", "MessageSendService_2",
                    "imc-bdm-common", new Object[0]), e.getMessage()));
        }
    }

    /**
     * Builds a failure with ErrorType.FAIL's code and no respData.
     */
    private static MsgResponse fail(String message) {
        MsgResponse response = new MsgResponse();
        response.setErrorCode(ErrorType.FAIL.getCode());
        response.setErrorMsg(message);
        return response;
    }
}
