/*
 * Maps each tax-control component operation to the czlx value placed in the request;
 * EquipmentHelper sends STOCK_QUERY's value when it asks a device for its stock.
 */
package kd.imc.bdm.common.constant;

/**
 * 税控组件接口操作类型（czlx）
 */
public enum ComponentInterfaceTypeEnum {

    /** 发票查询 */
    INVOICE_QUERY("5"),
    /** 设备库存查询 */
    STOCK_QUERY("kccx");

    private final String czlx;

    ComponentInterfaceTypeEnum(String czlx) {
        this.czlx = czlx;
    }

    public String getCzlx() {
        return czlx;
    }
}
