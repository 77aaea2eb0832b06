/*
 * Holds the error code, message and response data taken from a tax control cloud reply.
 * MessageSendService also builds failed instances locally, and in those respData stays null.
 */
package kd.imc.bdm.common.message.model;

/**
 * 税控系统云的消息应答
 */
public class MsgResponse {

    /**
     * 错误码，成功为ErrorType.SUCCESS
     */
    private String errorCode;
    /**
     * 错误信息
     */
    private String errorMsg;
    /**
     * 应答数据
     */
    private String respData;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getRespData() {
        return respData;
    }

    public void setRespData(String respData) {
        // respData keeps the reply's respData value as a string and is not parsed any further.
        this.respData = respData;
    }
}
