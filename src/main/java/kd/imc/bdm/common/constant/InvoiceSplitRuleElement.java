/*
 * Holds the fixed key of the preset split strategy; the private constructor stops the class from
 * being instantiated.
 */
package kd.imc.bdm.common.constant;

/**
 * 发票拆分策略常量
 */
public class InvoiceSplitRuleElement {

    /**
     * 预置默认拆分策略（bdm_inv_split_rule_strate）的主键
     */
    public static final long DEFAULT_RULE_ID = 1000L;

    private InvoiceSplitRuleElement() {
    }
}
