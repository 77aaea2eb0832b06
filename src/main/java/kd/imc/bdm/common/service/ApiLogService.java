/*
 * Records one API call as a "bdm_api_log" record: the constructor fills in the request data and
 * starts a timer, then saveLog adds the elapsed time and the response and saves the record on a
 * thread pool, so the constructor must run first.
 */
package kd.imc.bdm.common.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;

/**
 * @Description api日志服务 
 */
public class ApiLogService {
	private static Log LOGGER = LogFactory.getLog(ApiLogService.class);

	private DynamicObject apiLog;
	private long startTime;

	public ApiLogService(String request, String requestUrl, String requestStr) {
		try {
			startTime = System.currentTimeMillis();
			// 构造保存到数据库的数据
			this.apiLog = BusinessDataServiceHelper.newDynamicObject("bdm_api_log");
			this.apiLog.set("createdate", new Date());
			// The request's trace id goes into the "response" field.
			this.apiLog.set("response", RequestContext.get().getTraceId());
			this.apiLog.set("request", request);
			this.apiLog.set("request_tag", requestStr);
			// "a?access_token=Ab12&b=1" becomes "a?b=1"; only a token followed by '&' is removed.
			this.apiLog.set("requesturl", requestUrl.replaceAll("access_token=[0-9a-zA-Z]*&", ""));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void saveLog(String response) {
		try {
			// 使用线程池进程API日志的保存
			ThreadPoolsHelper.addApiLogThreadPool.execute(() -> {
				// Measured when the pool task runs, so the time includes any wait in the pool's
				// queue.
				apiLog.set("taketime", (System.currentTimeMillis() - startTime));
				apiLog.set("response_tag", response);
				// 保存数据库
				ImcSaveServiceHelper.save(apiLog);
			});
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
