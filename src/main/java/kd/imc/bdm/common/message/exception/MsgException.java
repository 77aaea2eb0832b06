/*
 * Unchecked exception that carries an error code and a message. Constructors without a code use
 * ErrorType.FAIL's code.
 */
package kd.imc.bdm.common.message.exception;

import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * 业务处理异常，带错误码（未指定时为ErrorType.FAIL）
 */
public class MsgException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    /**
     * Holds the same text as the exception message, so callers can read it next to the code.
     */
    private final String errorMsg;

    public MsgException(String msg) {
        this(ErrorType.FAIL.getCode(), msg);
    }

    public MsgException(String errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
        this.errorMsg = msg;
    }

    /**
     * The cause is kept for stack traces, while the code falls back to the fail code.
     */
    public MsgException(Throwable cause, String msg) {
        super(msg, cause);
        this.errorCode = ErrorType.FAIL.getCode();
        this.errorMsg = msg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
