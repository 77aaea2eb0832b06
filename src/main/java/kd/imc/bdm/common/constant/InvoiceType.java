/*
 * Links each invoice cloud type code to the component's kpzl value, with a lookup that converts
 * one to the other.
 */
package kd.imc.bdm.common.constant;

/**
 * 发票种类：发票云票种代码与税控组件开票种类（kpzl）的对应
 */
public enum InvoiceType {

    /** 增值税专用发票 */
    PAPER_SPECIAL("004", "0"),
    /** 增值税普通发票 */
    PAPER_ORDINARY("007", "2"),
    /** 机动车销售统一发票 */
    MOTOR_VEHICLE("005", "12"),
    /** 增值税普通发票（卷票） */
    PAPER_ROLL("025", "41"),
    /** 增值税电子普通发票 */
    ELECTRONIC_ORDINARY("026", "51");

    private final String typeCode;
    private final String typeCodeHx;

    InvoiceType(String typeCode, String typeCodeHx) {
        this.typeCode = typeCode;
        this.typeCodeHx = typeCodeHx;
    }

    /**
     * 票种代码转税控组件的开票种类，未知票种返回null
     */
    public static String getTypeCodeHx(String invoiceType) {
        // Scans all five constants in declaration order. Because equals is called on the
        // constant's code, a null input simply finds no match and returns null. Example: "026"
        // returns "51", while "999" returns null.
        for (InvoiceType type : values()) {
            if (type.typeCode.equals(invoiceType)) {
                return type.typeCodeHx;
            }
        }
        return null;
    }
}
