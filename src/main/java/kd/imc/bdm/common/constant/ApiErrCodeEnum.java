/*
 * Pairs each processing outcome with the fixed four-character code that getCode returns.
 */
package kd.imc.bdm.common.constant;

/**
 * 接口处理结果码
 */
public enum ApiErrCodeEnum {

    /** 处理完成（无需重试） */
    OK("0000"),
    /** 处理出错 */
    ERROR("9999");

    private final String code;

    ApiErrCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
