/*
 * Wraps an id, a type and a payload into a MsgRequest, sends it through MessageSendService and
 * returns that service's response.
 */
package kd.imc.bdm.common.util;

import kd.imc.bdm.common.message.model.MsgRequest;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.message.send.MessageSendService;

/**
 * 税控系统云消息请求工具
 */
public class RequestUtils {

    /**
     * 组装消息并发送到税控系统云
     */
    public static MsgResponse doRequest(String msgId, String msgType, Object data) {
        MsgRequest request = new MsgRequest();
        request.setMsgId(msgId);
        request.setMsgType(msgType);
        // The payload is set as given; no conversion happens here.
        request.setReqData(data);
        return MessageSendService.send(request);
    }
}
