/*
 * Builds the organisation filter shared by the split-rule and merge-rule lookups: a row matches
 * when its createorg equals the given organisation or is 0.
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;

/**
 * 基础资料按组织控制的过滤条件：创建组织(createorg)为该组织，或为 0（系统预置，不属于任何组织）
 */
public class ImcBaseDataHelper {

    /**
     * 拆分策略（bdm_inv_split_rule_strate）的组织过滤
     */
    public static QFilter getSplitRuleFilter(Long orgId) {
        return getOrgFilter(orgId);
    }

    /**
     * 合并规则（bdm_merge_rule_strategy）的组织过滤
     */
    public static QFilter getMergeRuleFilter(long orgId) {
        // The primitive long is boxed into getOrgFilter's Long, so both rule lookups build the
        // same filter.
        return getOrgFilter(orgId);
    }

    private static QFilter getOrgFilter(Long orgId) {
        // Example: orgId 100 matches rows whose createorg is 100 or 0.
        return new QFilter("createorg", "in", new Object[]{orgId, 0L});
    }
}
