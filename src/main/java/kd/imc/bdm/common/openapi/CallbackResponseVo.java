/*
 * Outcome of a business-system callback, built through the static factories. valueOfSuccess marks
 * success with FiBotpReplayEnum.Success's code, while valueOfError carries either a given code or
 * the fail code.
 */
package kd.imc.bdm.common.openapi;

import kd.imc.bdm.common.constant.FiBotpReplayEnum;

/**
 * 回调业务系统的处理结果
 */
public class CallbackResponseVo {

    /**
     * 是否成功
     */
    private boolean success;
    /**
     * 结果码，见FiBotpReplayEnum
     */
    private String code;
    /**
     * 结果信息
     */
    private String message;
    /**
     * 返回数据
     */
    private String data;

    /**
     * data holds the raw reply text, and message comes from the caller.
     */
    public static CallbackResponseVo valueOfSuccess(String message, String data) {
        CallbackResponseVo vo = new CallbackResponseVo();
        vo.setSuccess(true);
        vo.setCode(FiBotpReplayEnum.Success.getCode());
        vo.setMessage(message);
        vo.setData(data);
        return vo;
    }

    /**
     * The code is whatever the caller passes, such as a business system's own errcode, so it need
     * not be a FiBotpReplayEnum code. data stays null.
     */
    public static CallbackResponseVo valueOfError(String code, String message) {
        CallbackResponseVo vo = new CallbackResponseVo();
        vo.setSuccess(false);
        vo.setCode(code);
        vo.setMessage(message);
        return vo;
    }

    /**
     * Shortcut for errors without a code of their own; it uses FiBotpReplayEnum.fail's code.
     */
    public static CallbackResponseVo valueOfError(String message) {
        return valueOfError(FiBotpReplayEnum.fail.getCode(), message);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
