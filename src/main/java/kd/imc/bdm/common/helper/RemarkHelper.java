/*
 * Deletes remark settings and their selected-field rows, loads the selected rows for one remark,
 * and rebuilds those rows from JSON held in the form's page cache. Saving first clears the
 * existing selected rows for the given remark ids, then writes one new row per cached entry.
 * Failures on the selected-field entity are logged and absorbed, while failures deleting the
 * remarks themselves are rethrown.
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
import kd.imc.bdm.common.util.PropertieUtil;

public class RemarkHelper {

    private static final Log logger = LogFactory.getLog(RemarkHelper.class);

    public static void deleteRemark(Object[] remarkIds) {
        QFilter filter = new QFilter("id", "in", remarkIds);
        try {
            DeleteServiceHelper.delete("bdm_remark", filter.toArray());
        } catch (Exception ex) {
            logger.error("删除备注名称设置失败", ex);
            // Rethrown after logging so the caller's operation sees the failure.
            throw ex;
        }
    }

    public static void deleteSelectRemark(Object[] remarkIds) {
        QFilter filter = new QFilter("remarkid", "in", remarkIds);
        try {
            DeleteServiceHelper.delete("bdm_remark_select_setting", filter.toArray());
        } catch (Exception ex) {
            // Swallowed, so an organization without the selected-field setting does not stop a
            // remark deletion.
            logger.info("该组织未新增已选备注名称设置功能");
        }
    }

    public static DynamicObject[] getSelectRemarkByRemarkId(long remarkId) {
        QFilter filter = new QFilter("remarkid", "=", remarkId);
        try {
            String field = PropertieUtil.getAllPropertiesSplitByComma("bdm_remark_select_setting", false);
            DynamicObject[] selectDynamicArr = BusinessDataServiceHelper.load("bdm_remark_select_setting", field, filter.toArray());
            if (selectDynamicArr != null && selectDynamicArr.length > 0) {
                return selectDynamicArr;
            }
        } catch (Exception ex) {
            logger.info("该组织未新增已选备注名称设置功能");
        }
        // Returns null both when no rows match and when loading fails, never an empty array.
        return null;
    }

    public static void saveSelectRemarkSetting(AbstractFormPlugin plugin, List<Object> pkList) {
        if (pkList == null || pkList.size() == 0) return;
        //获取备注名称设置已选数据
        StringBuilder sb = new StringBuilder();
        long orgid = RequestContext.get().getOrgId();
        // The cache key is "remarksetting" + current org id + the form's remarktype value: org 100
        // with type "1" gives "remarksetting1001", so each org and type keeps its own selection.
        sb.append("remarksetting").append(orgid).append(plugin.getView().getModel().getValue("remarktype"));
        String selected = plugin.getPageCache().get(sb.toString()) == null ? "" : plugin.getPageCache().get(sb.toString());
        if (StringUtils.isNotEmpty(selected)) {
            //先删除已存的已选备注名称设置
            deleteSelectRemark(pkList.toArray());
            // The cached JSON is an object whose values are maps holding selectname, selectalias,
            // selectkey and remarktype; the outer keys are not read.
            Map<String, Map<String, String>> map = JSON.parseObject(selected, Map.class);
            for (Map.Entry<String, Map<String, String>> ent : map.entrySet()) {
                Map<String, String> selectMap = ent.getValue();
                DynamicObject selectDynamic = BusinessDataServiceHelper.newDynamicObject("bdm_remark_select_setting");

                selectDynamic.set("selectname", selectMap.get("selectname"));
                selectDynamic.set("selectalias", selectMap.get("selectalias"));
                selectDynamic.set("selectkey", selectMap.get("selectkey"));
                selectDynamic.set("selected", "1");
                selectDynamic.set("orgid", orgid);
                selectDynamic.set("remarktype", selectMap.get("remarktype"));
                selectDynamic.set("createtime", new Date());
                // Every new row is linked to the first primary key in the list.
                selectDynamic.set("remarkid", pkList.get(0));
                ImcSaveServiceHelper.save(selectDynamic);
            }
        }
    }
}
