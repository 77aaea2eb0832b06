/*
 * Holds working state shared across the steps of one receivables write-back: the relations found
 * for an invoice, the currency flag, the amount precision, and lookup tables of original bills,
 * bill lines and discount pairings. The maps and sets start empty, so steps can add to them
 * directly. The setters replace whole collections by reference.
 */
package kd.imc.bdm.common.dto;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 应收回写过程的中间数据
 */
public class CallBackProcessDto {

    /**
     * 发票是否没有开票关系
     */
    private boolean noRelation;
    /**
     * 发票对应的开票关系
     */
    private List<ArBillRelationExtensionDTO> invoiceBillRelation;
    /**
     * 是否外币
     */
    private boolean from;
    /**
     * 金额精度
     */
    private int amtValue;
    /**
     * 原始单据：主键 -> 单据
     */
    private HashMap<Object, DynamicObject> billPkMap = new HashMap<>();
    /**
     * 原始单据明细：主键 -> 明细
     */
    private HashMap<Object, DynamicObject> billItemPkMap = new HashMap<>();
    /**
     * 折扣行主键
     */
    private HashSet<Object> billZkSet = new HashSet<>();
    /**
     * 被折扣行主键
     */
    private HashSet<Object> billBzkSet = new HashSet<>();
    /**
     * 折扣行与被折扣行的双向对应
     */
    private HashMap<Object, Object> billZkRelation = new HashMap<>();

    public boolean isNoRelation() {
        return noRelation;
    }

    public void setNoRelation(boolean noRelation) {
        this.noRelation = noRelation;
    }

    /**
     * Null until set, because unlike the maps this field has no initial value; check isNoRelation
     * or null before iterating.
     */
    public List<ArBillRelationExtensionDTO> getInvoiceBillRelation() {
        return invoiceBillRelation;
    }

    public void setInvoiceBillRelation(List<ArBillRelationExtensionDTO> invoiceBillRelation) {
        this.invoiceBillRelation = invoiceBillRelation;
    }

    public boolean getFrom() {
        return from;
    }

    public void setFrom(boolean from) {
        this.from = from;
    }

    /**
     * Defaults to 0 until a step sets it.
     */
    public int getAmtValue() {
        return amtValue;
    }

    public void setAmtValue(int amtValue) {
        this.amtValue = amtValue;
    }

    /**
     * Keys are typed Object, so a lookup must use the same boxed type the key was stored with; a
     * Long key does not match an equal Integer.
     */
    public HashMap<Object, DynamicObject> getBillPkMap() {
        return billPkMap;
    }

    public void setBillPkMap(HashMap<Object, DynamicObject> billPkMap) {
        this.billPkMap = billPkMap;
    }

    public HashMap<Object, DynamicObject> getBillItemPkMap() {
        return billItemPkMap;
    }

    public void setBillItemPkMap(HashMap<Object, DynamicObject> billItemPkMap) {
        this.billItemPkMap = billItemPkMap;
    }

    public HashSet<Object> getBillZkSet() {
        return billZkSet;
    }

    public void setBillZkSet(HashSet<Object> billZkSet) {
        this.billZkSet = billZkSet;
    }

    public HashSet<Object> getBillBzkSet() {
        return billBzkSet;
    }

    public void setBillBzkSet(HashSet<Object> billBzkSet) {
        this.billBzkSet = billBzkSet;
    }

    /**
     * Each pairing is stored under both keys, so a single get finds the partner whether the key
     * came from billZkSet or from billBzkSet.
     */
    public HashMap<Object, Object> getBillZkRelation() {
        return billZkRelation;
    }

    public void setBillZkRelation(HashMap<Object, Object> billZkRelation) {
        this.billZkRelation = billZkRelation;
    }
}
