/*
 * Builds an AppLogInfo operation-log record from the caller's operation name, message, org id, app
 * number and entity id. User, client type and login IP come from the current RequestContext. The
 * app number is resolved to an app id through AppMetadataCache. The time comes from TimeService.
 */
package kd.imc.bdm.common.helper.log;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.log.api.AppLogInfo;
import kd.bos.service.TimeService;

import org.apache.commons.lang.StringUtils;

public class AppLogInfoHelper {

    public static AppLogInfo buildLogInfo(String opName, String msg, Long orgId, String appNumber, String entityId){
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        // App id stays a single space when appNumber is empty or the cache has no matching app.
        String appId = " ";
        if(StringUtils.isNotEmpty(appNumber)){
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if(null!= appInfo){
                appId = appInfo.getId();
            }
        }
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(entityId);
        // Both null and 0 fall back to the request context's org, so callers can pass 0 to mean
        // "current org".
        if(orgId != null && Long.compare(0, orgId) != 0){
            logInfo.setOrgID(orgId);
        }else{
            logInfo.setOrgID(RequestContext.get().getOrgId());
        }
        //操作时间
        final TimeService timeService = new TimeService();
        logInfo.setOpTime(timeService.getCurrentSystemTime());
        //客户端类型
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());

        logInfo.setOpName(opName);
        logInfo.setOpDescription(msg);
        return logInfo;
    }
}
