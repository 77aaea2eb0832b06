/*
 * Refreshes a tax device's invoice stock in the background. It builds a stock query, posts it to
 * the component, and on a success code writes the returned text into every matching equipment
 * record. The caller returns at once and learns nothing of the outcome, which shows up only in the
 * log.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * 税控设备（bdm_tax_equipment，devno 为设备编号）
 */
public class EquipmentHelper {

    private static final Log LOGGER = LogFactory.getLog(EquipmentHelper.class);

    /**
     * 后台向组件查询设备发票库存（请求 {"czlx":"kccx","jqbh":设备编号}），
     * 成功（errcode 0000）时把返回的库存数据（sjd，无则 data）存到设备的 stock；失败只记日志
     */
    public static void AsyncSaveDevicesStockData(String remoteUrl, String devNo) {
        // The task runs on a pool thread, so remoteUrl and devNo are captured by the lambda, and
        // any exception is caught inside rather than reaching the caller.
        ThreadPools.executeOnce("saveDevicesStockData", () -> {
            try {
                JSONObject request = new JSONObject();
                request.put("czlx", ComponentInterfaceTypeEnum.STOCK_QUERY.getCzlx());
                request.put("jqbh", devNo);
                JSONObject response = ComponentServiceHelper.doPost(remoteUrl, request.toJSONString());
                if (!ErrorType.SUCCESS.getCode().equals(response.getString("errcode"))) {
                    LOGGER.info(String.format("设备%s库存查询失败:%s", devNo, response.getString("description")));
                    return;
                }
                // Takes sjd whenever that key is present, even if its value is null; data is read
                // only when sjd is absent.
                String stock = response.containsKey("sjd") ? response.getString("sjd") : response.getString("data");
                DynamicObject[] equipments = BusinessDataServiceHelper.load("bdm_tax_equipment", "devno,stock",
                        new QFilter("devno", "=", devNo).toArray());
                // Several records may share a devno. Each gets the same stock and is saved
                // separately, so a failure partway leaves the earlier ones updated and logs the
                // error.
                for (DynamicObject equipment : equipments) {
                    equipment.set("stock", stock);
                    ImcSaveServiceHelper.update(equipment);
                }
            } catch (Exception e) {
                LOGGER.error(String.format("设备%s库存保存失败", devNo), e);
            }
        });
    }
}
