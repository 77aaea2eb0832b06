package kd.imc.bdm.common.constant;

/**
 * 发票字段标识的基类，各发票实体的字段标识类（如VatInvoice）继承它
 */
public class BaseInvoiceConstant {

    /**
     * 发票明细字段标识的基类
     */
    public static class Item {
    }
}
