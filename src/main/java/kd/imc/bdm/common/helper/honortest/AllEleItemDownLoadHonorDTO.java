/*
 * Plain holder for one item row of a downloaded red confirmation bill, with a getter and setter
 * per field and no logic. Each field's BeanFieldAnnotation gives a dynamicFiled name equal to the
 * field name in lower case; for example, unitPrice carries unitprice.
 */
package kd.imc.bdm.common.helper.honortest;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 数电下载红字确认单明细行dto
 */
public class AllEleItemDownLoadHonorDTO {

    /**
     * Fields start as null, so an unset field reads back as null.
     */
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String goodsCode;
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String goodsName;
    @BeanFieldAnnotation(dynamicFiled = "spectype")
    private String specType;
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String unit;
    /**
     * Quantity, price, amount, rate and tax use BigDecimal so that values keep their exact decimal
     * scale.
     */
    @BeanFieldAnnotation(dynamicFiled = "num")
    private BigDecimal num;
    @BeanFieldAnnotation(dynamicFiled = "unitprice")
    private BigDecimal unitPrice;
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal amount;
    /**
     * The tax rate is stored as given, and nothing here ties it to amount or tax.
     */
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private BigDecimal taxRate;
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal tax;

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSpecType() {
        return specType;
    }

    public void setSpecType(String specType) {
        this.specType = specType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }
}
