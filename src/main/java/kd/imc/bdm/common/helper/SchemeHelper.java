/*
 * Supplies the pieces of a scheme's filter range: the field keys offered in a filter grid, and
 * conversion of the grid's condition to JSON and from JSON back to a QFilter for an entity. It
 * also holds a per-thread slot for passing filter JSON between calls and looks up an
 * organization's default merge-rule strategy. The JSON from getFilterStr is what getQFilerByTag or
 * getFilterByLocal later turn back into a condition.
 */
package kd.imc.bdm.common.helper;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.control.FilterGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * @Description 方案范围 helper类
 */
public class SchemeHelper {

    public static final String SALESORGBASE_NAME = "salesorgbase.name";
    public static final String SETTLEMENTORGBASE_NAME = "settlementorgbase.name";
    public static final String CAPITALORGBASE_NAME = "capitalorgbase.name";
    public static final String CUSTOMNAMEID_NAME = "customnameid.name";
    public static final String MATERIALTYPE_NAME = "materialtype.name";
    public static final String BILLTYPEBASE_NAME = "billtypebase.name";
    public static final String USER_NAME = "creator.name";

    /**
     * Per-thread hand-off slot: setLocal stores a JSON string, and the next getLocal on the same
     * thread consumes it.
     */
    private static ThreadLocal<String> SCHEME_LOCAL = new ThreadLocal<>();

    public static void setLocal(String jsonStr) {
        SCHEME_LOCAL.set(jsonStr);
    }

    public static String getLocal() {
        String jsonStr;
        try {
            jsonStr = SCHEME_LOCAL.get();
            // Removed on read, so a second read on the same thread returns null and nothing stays
            // bound to the thread.
            SCHEME_LOCAL.remove();
        } catch (Exception e) {
            jsonStr = "";
        }
        return jsonStr;
    }

    public static FilterCondition getFilterByLocal() {
        FilterCondition filterCondition = null;
        String s = getLocal();
        // A blank or already-consumed slot yields null instead of a condition.
        if (StringUtils.isNotBlank(s)) {
            filterCondition = SerializationUtils.fromJsonString(s, FilterCondition.class);
        }
        return filterCondition;
    }

    public static void initializeFilterGrid (FilterGrid filterGrid, List<String> list, String entityName) {
        filterGrid.setEntityNumber(entityName);
	    filterGrid.setFilterFieldKeys(list);
    }

    public static String getFilterStr (FilterGrid filterGrid) {
	    // 直接获取json数据
	    String filterStr = "";
	    FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
	    // Yields an empty string, not null, when the grid has no filter rows.
	    if (filterCondition != null && filterCondition.getFilterRow().size() > 0) {
		    filterStr = SerializationUtils.toJsonString(filterCondition);
	    }
	    return filterStr;
    }

    public static Object getDefaultMergeRuleByOrg(long orgId){
        // The shared org filter is narrowed to control strategy "7"; rows are ordered by
        // systempreset ascending and the first one wins.
        QFilter qFilter = ImcBaseDataHelper.getMergeRuleFilter(orgId).and("ctrlstrategy", "=", "7");
        //优先使用自定义默认值的，其次使用系统默认的
        DynamicObject[] defaultMergeRules = BusinessDataServiceHelper.load("bdm_merge_rule_strategy",
                "",
                qFilter.toArray(),
                "systempreset asc");
        DynamicObject defaultMergeRule;
        // When the org has no matching strategy, falls back to loading one fixed preset record by
        // id.
        if (defaultMergeRules.length == 0) {
            // 没有查到时，采用系统预置的id 1610822718469790720L
            defaultMergeRule = BusinessDataServiceHelper.loadSingle("bdm_merge_rule_strategy",
                    "",
                    new QFilter("id", "=", 1610822718469790720L).toArray());
        } else {
            defaultMergeRule = defaultMergeRules[0];
        }

        if (defaultMergeRule == null) {
            // Returns Long 0 when even the fallback record is missing, otherwise the record's
            // primary key object.
            return 0L;
        }
        return defaultMergeRule.getPkValue();
    }

    public static List<String> getFieldKeys () {
        List<String> list = Lists.newArrayList();
        list.add(SALESORGBASE_NAME);
        list.add(SETTLEMENTORGBASE_NAME);
        list.add(CAPITALORGBASE_NAME);
        list.add(CUSTOMNAMEID_NAME);
        list.add(MATERIALTYPE_NAME);
        list.add(BILLTYPEBASE_NAME);
        list.add(USER_NAME);
        list.add("textfield1");
        list.add("textfield2");
        list.add("textfield3");
        list.add("textfield4");
        list.add("textfield5");
        list.add("invoicetype");
        list.add("billsource");
        try {
            // Extra keys come from the filter_config/ext_fields setting as a comma list, appended
            // without trimming or de-duplication; any config error is ignored and the fixed
            // fourteen keys are kept.
            String extFilterField = ImcConfigUtil.getValue("filter_config", "ext_fields");
            if (StringUtils.isNotBlank(extFilterField)) {
                list.addAll(Arrays.asList(extFilterField.split(",")));
            }
        } catch (Exception ignore) {
        }

        return list;
    }

    public static List<String> getBuyerFieldKeys () {
        List<String> list = Lists.newArrayList();
        list.add(SALESORGBASE_NAME);
        return list;
    }

    public static QFilter getQFilerByTag (String filterTag, String entityType) {
	    // A blank tag returns null rather than an empty filter, so callers must handle null.
	    if (StringUtils.isBlank(filterTag)) {
	    	return null;
		}
        FilterCondition filterCondition = SerializationUtils.fromJsonString(filterTag, FilterCondition.class);
        // The condition is resolved against the metadata of entityType, so its field keys must
        // exist on that entity.
        FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityType), filterCondition);
        builder.buildFilter();
        return builder.getQFilter();
    }

}
