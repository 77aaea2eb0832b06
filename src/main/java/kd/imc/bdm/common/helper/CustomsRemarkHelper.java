/*
 * Saves remark-name selections made in a form popup. They sit in the form's page cache as JSON
 * under a key built from the current organisation id. Saving deletes the bdm_customs_select_remark
 * rows for the given remark ids, then creates one row per cached entry; deletion failures are
 * logged and swallowed so saving continues.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class CustomsRemarkHelper {

    private static final Log log = LogFactory.getLog(CustomsRemarkHelper.class);

    /**
     * Removes selection rows whose remarkid is in the given ids; any exception is logged at info
     * level instead of reaching the caller.
     */
    public static void deleteSelectRemark(Object[] remarkIds) {
            QFilter filter = new QFilter("remarkid", "in", remarkIds);
            //这里已经抛出异常，兼容
            try {
                DeleteServiceHelper.delete("bdm_customs_select_remark", filter.toArray());
            }catch (Exception ex){
                log.info("该组织未新增已选备注名称设置功能");
            }

    }

    public static void saveSelectRemarkSetting(AbstractFormPlugin plugin, List<Object> pkList) {
        // 选择弹窗需要保存的备注名称
        if (!(pkList==null || pkList.size() == 0)) {
            long orgId = RequestContext.get().getOrgId();
            String cacheKey = "settingRemark" + RequestContext.get().getOrgId();
            String cacheValue = plugin.getPageCache().get(cacheKey);
            if (StringUtils.isEmpty(cacheKey)) {
                return;
            }
            if (StringUtils.isEmpty(cacheValue)) {
                return;
            }
            //先删除
            deleteSelectRemark(pkList.toArray());

            Map<String, Map<String, String>> map = (Map<String, Map<String, String>>) JSON.parseObject(cacheValue, Map.class);
            // Outer keys are ignored: for ids [100, 200] and two cached entries, rows for both ids
            // are removed and two new rows are saved, each with remarkid 100.
            for (Map.Entry<String, Map<String, String>> ent : map.entrySet()) {
                Map<String, String> selectMap = ent.getValue();
                DynamicObject selectDynamic = BusinessDataServiceHelper.newDynamicObject("bdm_customs_select_remark");
                selectDynamic.set("selectname", selectMap.get("selectname"));
                selectDynamic.set("selectalias", selectMap.get("selectalias"));
                selectDynamic.set("selectkey", selectMap.get("selectkey"));
                selectDynamic.set("selected",selectMap.get("selected"));
                selectDynamic.set("orgid", orgId);
                selectDynamic.set("createtime", new Date());
                selectDynamic.set("remarkid", pkList.get(0));
                ImcSaveServiceHelper.save(selectDynamic);
            }

        }
    }

}
