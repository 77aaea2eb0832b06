/*
 * Supplies the invoice split-rule strategies (bdm_inv_split_rule_strate) visible to an
 * organization, using the filter from ImcBaseDataHelper.getSplitRuleFilter. bindSplitRuleByOrg
 * fills a form's combo control with these rules and preselects the first one when the field is
 * blank. When the organization has no rules, it falls back to the DEFAULT_RULE_ID record.
 * getRuleByCode looks up one rule by number with a two-step fallback, and getRuleByOrg returns
 * number and name rows for all rules of an organization.
 */
package kd.imc.bdm.common.helper;

import com.google.common.collect.Maps;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.InvoiceSplitRuleElement;
import kd.imc.bdm.common.util.ComboEditUtil;

/**
 * @desc 拆分规则基础资料辅助类
 */
public class SplitRuleHelper {

	/**
	 * @Description 绑定当前业务组织下基础资料：拆分策略
	 * @param formPlugin 当前单据
	 * @param propertyName  拆分策略在control中的id
	 * @return void
	 */
	public static void bindSplitRuleByOrg(AbstractFormPlugin formPlugin, String propertyName) {
		// Uses the current request's organization and does not ask the combo to fill a default.
		bindSplitRuleByOrg(formPlugin, propertyName, Long.valueOf(RequestContext.get().getOrgId()), false);
	}

	/**
	 * @Description 绑定业务所属组织下基础资料：拆分策略
	 * @param formPlugin 当前单据
	 * @param propertyName  拆分策略在control中的id
	 * @param orgId  业务所属组织的id
	 * @param fillInDefault
	 * @return void
	 */
	public static void bindSplitRuleByOrg(AbstractFormPlugin formPlugin,String propertyName,Long orgId,boolean fillInDefault){
		//拆分策略，按组织过滤
		QFilter baseDataFilter = ImcBaseDataHelper.getSplitRuleFilter(orgId);

		// 查询组织可用的拆分策略
		DynamicObject[] objs = BusinessDataServiceHelper.load(
				"bdm_inv_split_rule_strate",
				"name,number",baseDataFilter.toArray(),"ctrlstrategy desc, createtime desc");
		// Sorting by ctrlstrategy and then createtime, both descending, decides which rule comes
		// first and so which one is preselected below. Only when the organization has none is the
		// single DEFAULT_RULE_ID record loaded.
		if(objs.length == 0) {
			// 没有数据则查询默认数据
			objs = BusinessDataServiceHelper.load(
					new Long[] {InvoiceSplitRuleElement.DEFAULT_RULE_ID},
					EntityMetadataCache.getDataEntityType("bdm_inv_split_rule_strate"));
		}
		// A LinkedHashMap keeps the sorted order in the combo. Names are the keys, so when two
		// rules share a name only the later one's number is kept.
		LinkedHashMap<String, String> comboItems = Maps.newLinkedHashMapWithExpectedSize(10);
		//拼接拆分策略到combo控件items
		for (DynamicObject obj : objs) {
			comboItems.put(obj.getString("name"), obj.getString("number"));
		}
		ComboEdit comboEdit = formPlugin.getControl(propertyName);
		if(comboEdit != null){
			// fillInDefault is passed through, and the control is fetched again for the fill.
			ComboEditUtil.fillComboEdit(formPlugin.getControl(propertyName), comboItems, fillInDefault);
		}
		//界面拆分策略为空时，默认取第一个策略
		String splitRule=(String)formPlugin.getView().getModel().getValue(propertyName);
		// Only a blank value is filled, so a choice already on the form is kept. Example: with
		// rules sorted A then B and a blank field, A's number is set.
		if(StringUtils.isBlank(splitRule) && objs.length != 0){
			formPlugin.getView().getModel().setValue(propertyName, objs[0].get("number"));
		}
	}

	/**
	 * 根据公司，拆分策略号码，获取对应拆分策略的实体
	 * @param orgId
	 * @param ruleCode
	 * @return
	 */
	public static DynamicObject getRuleByCode(Long orgId, String ruleCode){
		// The first query fetches just the id under both the number filter and the organization
		// filter. The full object is then loaded by that primary key.
		QFilter ruleCodeFilter = new QFilter("number", "=", ruleCode);
		//先把不属于该组织的拆分策略过滤
		QFilter baseDataFilter = ImcBaseDataHelper.getSplitRuleFilter(orgId);
		// 把非该公司的过滤掉，查询和该公司相关的策略
		DynamicObject ruleObjPk = BusinessDataServiceHelper.loadSingle(
				"bdm_inv_split_rule_strate", "id", new QFilter[] { ruleCodeFilter ,baseDataFilter });

		DynamicObject ruleObj;
		if(null!=ruleObjPk){
			 ruleObj = BusinessDataServiceHelper.loadSingle(ruleObjPk.getPkValue(), "bdm_inv_split_rule_strate");
		}else{
			// 与组织无关的缺省拆分策略
			ruleCodeFilter = new QFilter("number", "=", "000000_s");

			// Falls back first to the organization-independent number 000000_s and then to
			// DEFAULT_RULE_ID, which is loaded directly by id.
			ruleObjPk = BusinessDataServiceHelper.loadSingle("bdm_inv_split_rule_strate", "id", new QFilter[] {ruleCodeFilter});
			if(null != ruleObjPk) {
				ruleObj = BusinessDataServiceHelper.loadSingle(ruleObjPk.getPkValue(), "bdm_inv_split_rule_strate");
			}else {
				// 都没有则查询默认数据
				ruleObj = BusinessDataServiceHelper.loadSingle(InvoiceSplitRuleElement.DEFAULT_RULE_ID, "bdm_inv_split_rule_strate");
			}
		}
		return ruleObj;
	}

	/**
	 * 根据公司ID查询所有下属的拆分策略
	 * @param orgId
	 * @return kd.bos.dataentity.entity.DynamicObjectCollection
	 */
	public static DynamicObjectCollection getRuleByOrg(long orgId) {
		//把非该公司的过滤掉，查询和该公司相关的策略
		QFilter baseDataFilter = ImcBaseDataHelper.getSplitRuleFilter(orgId);
		// Returns lightweight query rows with only number and name, not full business objects.
		return QueryServiceHelper.query("bdm_inv_split_rule_strate",
				String.join(",", "number", "name"), baseDataFilter.toArray());
	}

}
