/*
 * Wraps one DynamicObject in a one-element array so a single object can go through
 * SaveServiceHelper's array-based save and update calls.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 单个数据对象的保存
 */
public class ImcSaveServiceHelper {

    /**
     * 保存（新对象获得主键）
     */
    public static void save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    /**
     * 更新已有对象
     */
    public static void update(DynamicObject obj) {
        SaveServiceHelper.update(new DynamicObject[]{obj});
    }
}
