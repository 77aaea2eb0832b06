/*
 * Pairs blue and red invoice issuing with their string codes "0" and "1", read through
 * getTypeCode.
 */
package kd.imc.bdm.common.constant;

/**
 * 开票类型：0 蓝票 1 红票
 */
public enum IssueType {

    BLUE_INVOICE("0"),
    RED_INVOICE("1");

    private final String typeCode;

    IssueType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
