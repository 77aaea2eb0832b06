/*
 * Carries the message id, type and request data for the tax control cloud, and renders itself as
 * JSON in toString.
 */
package kd.imc.bdm.common.message.model;

import com.alibaba.fastjson.JSON;

/**
 * 发往税控系统云的消息
 */
public class MsgRequest {

    /**
     * 消息id
     */
    private String msgId;
    /**
     * 消息类型
     */
    private String msgType;
    /**
     * 请求数据
     */
    private Object reqData;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Object getReqData() {
        return reqData;
    }

    public void setReqData(Object reqData) {
        this.reqData = reqData;
    }

    @Override
    public String toString() {
        // fastjson serialises through the getters, so the output has msgId, msgType and reqData.
        // MessageSendService builds its own body from the fields instead of using this.
        return JSON.toJSONString(this);
    }
}
