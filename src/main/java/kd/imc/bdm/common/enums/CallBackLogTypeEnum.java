/*
 * Callback log kinds whose stored value is the constant's own name, so renaming a constant changes
 * what is written and what is matched.
 */
package kd.imc.bdm.common.enums;

/**
 * 回调日志的回调类型（callbackType）
 */
public enum CallBackLogTypeEnum {

    /** 单据回调 */
    bill,
    /** 单据全量回调 */
    allCallback,
    /** 开票失败回调 */
    invoiceError,
    /** 填开回调 */
    fillin;

    public String getValue() {
        return name();
    }
}
