/*
 * Stand-in for the Kingdee Cosmic platform (kd.bos): application metadata. The applications are rows of the stand-in
 * entity "bos_devportal_bizapp" (number, appid) that the host stores.
 */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        List<DynamicObject> apps = MemoryStore.query("bos_devportal_bizapp", new QFilter("number", "=", appNumber).toArray());
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("appid"));
    }
}
