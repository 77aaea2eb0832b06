/*
 * Drives the approval workflow for SMS signatures and content templates on bdm_sms_setting bills
 * against a remote SMS platform over HTTP. getSmsSettingParam rebuilds a SmsSettingParamBO from
 * the bdm_sms_config settings by reflection on every call. submitAndAudit first obtains a
 * signature: it creates one unless the stored one may not be resubmitted, and it saves the new
 * sid. It then creates a content template bound to that sid, saving status and ids after each
 * successful remote call. When polling, getAuditResult or querySmsAuditResult fetch platform
 * records keyed by id, and the public updateSmsSettingStatus folds them into the in-memory bill's
 * statuses without saving it.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.bo.SmsSettingParamBO;
import kd.imc.bdm.common.constant.SmsSettingConstant;
import kd.imc.bdm.common.enums.SmsBillStatusEnum;
import kd.imc.bdm.common.enums.SmsModuleStatusEnum;
import kd.imc.bdm.common.enums.SmsSignatureStatusEnum;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicNameValuePair;

public class SmsSettingHelper {

	private static Log LOGGER = LogFactory.getLog(SmsSettingHelper.class);

	private SmsSettingHelper() {
		super();
	}
	
	/**
	 * 审核中、审核成功（不可再提交审核）的单据数
	 * @return
	 */
	private static int countBillCannotSubmit() {
		// Only ids are selected because the caller needs just the number of bills whose billstatus
		// is in BILL_STATUS_CANNOT_SUBMIT.
		QFilter qFilter = new QFilter("billstatus", "in", SmsSettingConstant.BILL_STATUS_CANNOT_SUBMIT);
		DynamicObjectCollection idList = QueryServiceHelper.query("bdm_sms_setting", "id", qFilter.toArray());
		return idList.size();
	}

    /**
     * 提交审核数限制
     */
	public static boolean checkSubmitAuditSize(AbstractFormPlugin formPlugin, Integer size) {
    	// Returns true when submission must be blocked, after showing a 2000 ms tip, and false
    	// when the caller may proceed. Example: 8 bills are already pending or approved and size
    	// is 3. The first test fails because 8 < 10, but the second fires because 11 > 10, and the
    	// tip says at most 2 more may be submitted.
    	int count = countBillCannotSubmit();
    	if (10 <= count) {
    		formPlugin.getView().showTipNotification(
    				ResManager.loadKDString("审核中、审核成功的短信签名不能超过10个", "SmsSettingHelper_0", "imc-bdm-common", new Object[0]), 2000);
    		return true;
    	} else if (10 < count + size) {
    		formPlugin.getView().showTipNotification(
    				String.format(ResManager.loadKDString("审核中、审核成功的短信签名不能超过10个,"
    						+ "列表中审核中、审核成功的已经有%1$s个,"
    						+ "当前最多只能提交审核%2$s个", "SmsSettingHelper_6", "imc-bdm-common", new Object[0])
    						, count, 10 - count), 2000);
    		return true;
    	}
    	return false;
    }
	
	/**
	 * 创建短信签名
	 * @param dataEntity
	 * @return
	 */
	private static String createSmsSignature(DynamicObject dataEntity) {
		// Settings are read fresh, and getSmsSettingParam throws KDBizException if any configured
		// key is missing, so no request is sent with incomplete settings.
		SmsSettingParamBO smsSettingParam = getSmsSettingParam();
		String url = smsSettingParam.getSignatureCreateUrl();
		//signature(签名内容)，approve(签名备注)，sms_dev_id(短信平台的开发者ID)，sms_project_id(短信平台工程ID)，sms_user_id(短信平台的用户ID)
		String signature = dataEntity.getString("formworkcontent");
		String approve = dataEntity.getString("applyreason");
		// A HashSet has no fixed order, so the form fields are posted in arbitrary order. The set
		// is copied into a list for doPostForm, and the client id travels in a header instead of
		// the body.
		Set<NameValuePair> param = Sets.newHashSet(
				new BasicNameValuePair("signature", signature),
				new BasicNameValuePair("approve", approve),
				new BasicNameValuePair("sms_dev_id", smsSettingParam.getSmsDevIdValue()),
				new BasicNameValuePair("sms_project_id", smsSettingParam.getSmsProjectIdValue()),
				new BasicNameValuePair("sms_user_id", smsSettingParam.getSmsUserIdValue()));
		// Returns the raw response body, and getSignatureId parses it and checks errcode.
		return HttpUtil.doPostForm(url, new ArrayList<>(param), creatHeaderMap(smsSettingParam.getSmsClientIdValue()));
	}
	
	/**
	 * 创建短信内容模板
	 * @param signatureId
	 * @return
	 */
	private static String createSmsContentModule(Long signatureId) {
		LOGGER.info("签名参数为：{}", signatureId);
		SmsSettingParamBO smsSettingParam = getSmsSettingParam();
		String url = smsSettingParam.getModuleCreateUrl();
		// The name is suffixed with the signature id, giving for example _12345 for sid 12345.
		// sign_id ties the template to that signature, while type 0 and the content text with
		// three {{.}} placeholders are fixed.
		Set<NameValuePair> param = Sets.newHashSet(
				new BasicNameValuePair("name", String.format("发票云星瀚发票短信内容模板_%s", signatureId)),
				new BasicNameValuePair("type", "0"),
				new BasicNameValuePair("content", "电子发票已开具,"
						+ "发票金额{{.}},"
						+ "抬头:{{.}} 下载发票：{{.}}"),
				new BasicNameValuePair("app_id", smsSettingParam.getSmsClientIdValue()),
				new BasicNameValuePair("sign_id", String.valueOf(signatureId)),
				new BasicNameValuePair("sms_dev_id", smsSettingParam.getSmsDevIdValue()),
				new BasicNameValuePair("sms_project_id", smsSettingParam.getSmsProjectIdValue()),
				new BasicNameValuePair("sms_user_id", smsSettingParam.getSmsUserIdValue()));
		return HttpUtil.doPostForm(url, new ArrayList<>(param), creatHeaderMap(smsSettingParam.getSmsClientIdValue()));
	}

	/**
	 * 更新
	 * @param dataEntity
	 * @param smsSignatureId
	 * @param smsCode
	 * @param billStatus
	 * @param dxqmStatus
	 * @param dxnrStatus
	 */
	private static void updateSmsSttingStatus(DynamicObject dataEntity, Long smsSignatureId, Long smsCode, 
			Integer billStatus, Integer dxqmStatus, 
			Integer dxnrStatus) {
		// The bill is reloaded by id with only the listed fields instead of saving dataEntity
		// itself. Each null argument leaves its field as stored.
		QFilter qFilter = new QFilter("id", "=", dataEntity.getLong("id"));
    	DynamicObject object = BusinessDataServiceHelper.loadSingle("bdm_sms_setting", "id,billstatus,dxqm_status,dxqmid,dxnrid,dxnr_status,failreason", qFilter.toArray());
    	if (null != billStatus) {
    		object.set("billstatus", billStatus);
    	}
    	if (null != dxqmStatus) {
    		object.set("dxqm_status", dxqmStatus);
    	}
    	if (null != dxnrStatus) {
    		object.set("dxnr_status", dxnrStatus);
    	}
    	if (null != smsSignatureId) {
    		object.set("dxqmid", smsSignatureId);
    	}
    	if (null != smsCode) {
    		object.set("dxnrid", smsCode);
    	}
		//清空错误原因
    	if (StringUtils.isNotEmpty(object.getString("failreason"))) {
    		object.set("failreason", "");
    	}
    	SaveServiceHelper.save(new DynamicObject[] { object });
    }

	/**
	 * 单据查询审核结果
	 * @param dataEntity
	 * @return
	 */
	public static Map<String, JSONObject> getAuditResult(DynamicObject dataEntity, SmsSettingParamBO smsSettingParam
			, String dataEntityIdName, String path, String dxptIdName) {
		// dataEntityIdName selects which stored platform id to look up. An empty id leaves the
		// list empty, and querySmsAuditResult then returns an empty map without any HTTP call.
		String id = dataEntity.getString(dataEntityIdName);
		List<String> ids = new ArrayList<>();
    	if (StringUtils.isNotEmpty(id)) {
    		ids.add(id); 
    	}
		String billStatus = dataEntity.getString("billstatus");
		//当前审核状态为：审核成功
    	if (String.valueOf(SmsBillStatusEnum.AUDIT_SUCCESS.getStatus()).equals(billStatus)) {
    		return new HashMap<>();
    	}    	
		return querySmsAuditResult(smsSettingParam, path, dxptIdName, ids); 
    	
	}
	
    /**
     * 获取短信配置
     */
    public static SmsSettingParamBO getSmsSettingParam() {
    	//先移除缓存
    	ImcConfigUtil.removeCache("bdm_sms_config");
    	//重新获取
    	Map<String, String> smsSettingParamMap = ImcConfigUtil.getValue("bdm_sms_config");

    	// Every missing key is collected so that one exception lists them all, such as "a,b" once
    	// the trailing comma is cut, instead of failing on the first.
    	StringBuilder errorMsg = new StringBuilder();
    	SmsSettingParamBO smsSettingParamBO = null;
		try {
			smsSettingParamBO = SmsSettingParamBO.class.newInstance();
			// Each config key maps to a SmsSettingParamBO field name. A present key's value is
			// written into that field by reflection, so the target field must accept a String.
			Map<String, String> fieldMap = SmsSettingConstant.SMS_SETTING_CONFIG_FIELD_MAP;
	    	for (Map.Entry<String, String> fieldEntry : fieldMap.entrySet()) {
				//验证是否填写，未填写抛出异常
				try {
					if (smsSettingParamMap.containsKey(fieldEntry.getKey())) {
						Field declaredField = smsSettingParamBO.getClass().getDeclaredField(fieldEntry.getValue());
						ReflectionUtils.makeAccessible(declaredField);
						declaredField.set(smsSettingParamBO, smsSettingParamMap.get(fieldEntry.getKey()));
					} else {
	    				errorMsg.append(fieldEntry.getKey()).append(',');
	    			}
				} catch (NoSuchFieldException e) {
					errorMsg.append(fieldEntry.getKey()).append(',');
				}
			}
		} catch (InstantiationException | IllegalAccessException e) {
			errorMsg.append(e.getMessage());
		}
    	// Any missing key or any instantiation failure aborts with KDBizException, so a partially
    	// filled BO is never returned.
    	if (0 < errorMsg.length() || smsSettingParamBO == null) {
    		String msg = errorMsg.toString();
    		//去除结尾的“,”
    		if (errorMsg.toString().endsWith(",")) {
    			msg = errorMsg.substring(0, errorMsg.length() - 1);
    		}
    		throw new KDBizException(String.format(ResManager.loadKDString("参数配置单据未配置:%s", "SmsSettingHelper_4", "imc-bdm-common", new Object[0]), msg));
    	} 
    	return smsSettingParamBO;
	}
    
    /**
     * 查询短信签名和内容模板审核结果
     * @param smsSettingParamBO
     * @param path
     * @param dxptIdName
     * @param ids
     * @return
     */
    public static Map<String, JSONObject> querySmsAuditResult(SmsSettingParamBO smsSettingParamBO
    		, String path, String dxptIdName, List<String> ids) {
    	// The map stays empty when there are no ids, the response is empty, or errcode is not 0.
    	Map<String, JSONObject> result = new HashMap<>();
    	if (CollectionUtils.isEmpty(ids)) {
    		return result;
    	}
    	// The client id and secret are carried in the query string built by createUrl.
    	String url = createUrl(smsSettingParamBO.getSmsPrefixUrl(), path, smsSettingParamBO.getSmsClientIdValue(), smsSettingParamBO.getSmsClientSecretValue());
    	// The anonymous HashMap subclass captures smsSettingParamBO, which requires that parameter
    	// to be effectively final.
    	Map<String, String> param = new HashMap<String, String>() {
			{
    		//sms_dev_id(短信平台的开发者id), 
    		//sms_project_id(短信平台的短信工程id), 
    		//sms_user_id(短信平台的用户id), 
    		//state(状态，0审核中)
    		put("sms_dev_id", smsSettingParamBO.getSmsDevIdValue());
    		put("sms_project_id", smsSettingParamBO.getSmsProjectIdValue());
    		put("sms_user_id", smsSettingParamBO.getSmsUserIdValue());
    		put("state", "0");
    		}
    	};
    	String getResp = HttpUtil.doGet(url, param);
    	if (StringUtils.isEmpty(getResp)) {
    		return result;
    	}
		JSONObject resultJSON = JSONObject.parseObject(getResp);
		// Only errcode 0 counts as success. A missing errcode makes getLong return null, and that
		// also yields an empty map.
		if (Long.valueOf("0").equals(resultJSON.getLong("errcode"))) {
			JSONArray data = resultJSON.getJSONArray("data");
			for (int i = 0; i < data.size(); i++) {
				JSONObject jsonObject = data.getJSONObject(i);
				// The id field named by dxptIdName is converted to a String so it matches the
				// bill's string ids. Records with ids outside ids are skipped, so the map holds at
				// most ids.size() entries.
				String pkId = String.valueOf(jsonObject.getLong(dxptIdName));
				if (ids.contains(pkId)) {
					result.put(pkId, jsonObject);
				}
			}
		}
    	return result;
    }
    
    /**
     * description:创建url
     * @param prefixUrl
     * @param path
     * @return
     */
    public static String createUrl(final String prefixUrl, String path, String clientId, String clientSecret) {
        // A TreeMap keeps the parameters in key order. For prefix P, path /s, id a and secret b,
        // the result is P/s?client_id=a&client_secret=b.
        StringBuilder urlBuilder = new StringBuilder(prefixUrl);
        urlBuilder.append(path);
        SortedMap<String, String> queryParamMap = new TreeMap<>();
        queryParamMap.put("client_id", clientId);
        queryParamMap.put("client_secret", clientSecret);
        StringBuilder pathBuilder = new StringBuilder();
        // Two distinct keys are always put, so the size is 2 here and the branch always runs.
        int queryParamSize = queryParamMap.size();
        if (queryParamSize > 0) {
            urlBuilder.append('?');
            for (Map.Entry<String, String> entry : queryParamMap.entrySet()) {
            	pathBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        	// Cuts the trailing '&' left by the loop.
        	urlBuilder.append(pathBuilder.substring(0, pathBuilder.length() - 1));
        }
        return urlBuilder.toString();
    }
    
    /**
     * description:构建请求头
     * @param clientId
     * @return
     */
    private static Map<String, String> creatHeaderMap(String clientId) {
    	Map<String, String> headerMap = new HashMap<>();
    	// Both create calls send these headers, a form-urlencoded content type and the client id.
    	headerMap.put("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
    	headerMap.put("X-Api-ClientID", clientId);
		return headerMap;
	}

	/**
	 * 提交审核
	 * 先提交签名再提交内容
	 * @param dataEntity
	 */
	public static void submitAndAudit(DynamicObject dataEntity) {
		//获取短信签名
		Long signatureId = getSignatureId(dataEntity);
		//获取短信模板
		createSmsContentModule(dataEntity, signatureId);
	}
    
    /**
     * 获取短信模板
     * @param dataEntity
     * @param signatureId
     */
	private static void createSmsContentModule(DynamicObject dataEntity, Long signatureId) {
		LOGGER.info("获取短信模板:{}", signatureId);
		String dxnrStatus = dataEntity.getString("dxnr_status");
		String dxnrId = dataEntity.getString("dxnrid");
		// A template is created only when SmsModuleStatusEnum.validStatus rejects the stored
		// status or no dxnrid is stored. Otherwise the method does nothing and makes no remote
		// call.
		if (!SmsModuleStatusEnum.validStatus(dxnrStatus) || StringUtils.isEmpty(dxnrId)) {
			String smsContentCreateResult = createSmsContentModule(signatureId);
			JSONObject smsContentCreateResultJSON = JSONObject.parseObject(smsContentCreateResult);
			// A non-zero errcode aborts with the platform's description_cn text. By then
			// getSignatureId may already have saved a new signature id and status.
			if (!Long.valueOf("0").equals(smsContentCreateResultJSON.getLong("errcode"))) {
				String description = smsContentCreateResultJSON.getString("description_cn");
				throw new KDBizException(description);
			}
			// The mid inside data becomes dxnrid. The bill and template statuses move to
			// AUDITTING, and the signature fields are passed as null so they stay unchanged.
			Long mid = smsContentCreateResultJSON.getJSONObject("data").getLong("mid");
			updateSmsSttingStatus(dataEntity, null, mid, SmsBillStatusEnum.AUDITTING.getStatus(), null, SmsModuleStatusEnum.AUDITTING.getStatus());
		}
	}

	/**
     * 获取短信签名
     * @param dataEntity
     * @return
     */
	private static Long getSignatureId(DynamicObject dataEntity) {
		Long sid;
		String dxqmStatus = dataEntity.getString("dxqm_status");
		String dxqmId = dataEntity.getString("dxqmid");
		//审核中、审核成功不提请审核
		if (SmsSignatureStatusEnum.cannotSubmit(dxqmStatus) && StringUtils.isNotEmpty(dxqmId)){
			sid = Long.parseLong(dxqmId);
		} else {
			String signatureCreateResult = createSmsSignature(dataEntity);
			JSONObject signatureCreateResultJSON = JSONObject.parseObject(signatureCreateResult);
			if (!Long.valueOf("0").equals(signatureCreateResultJSON.getLong("errcode"))) {
				String description = signatureCreateResultJSON.getString("description_cn");
				// errcode 5306 gets its own localized message that quotes formworkcontent as
				// already existing. Every other failure keeps the platform's description_cn.
				if (Long.valueOf("5306").equals(signatureCreateResultJSON.getLong("errcode"))) {
					description = String.format(ResManager.loadKDString("短信签名内容:\"%s\"已存在", "SmsSettingHelper_5", "imc-bdm-common", new Object[0]), dataEntity.getString("formworkcontent"));
				}
				throw new KDBizException(description);
			}
			// fastjson's getLongValue returns 0 when sid is absent, so sid is never null here.
			sid = signatureCreateResultJSON.getJSONObject("data").getLongValue("sid");
			//更新短信签名的状态
			updateSmsSttingStatus(dataEntity, sid, null, SmsBillStatusEnum.AUDITTING.getStatus(), SmsSignatureStatusEnum.AUDITTING.getStatus(), null);
		}
		return sid;
	}
	
	/**
	 * 按审核结果更新签名或内容模板的审核状态
	 * @param auditResultMap
	 * @param dynamicObject
	 * @param failReason
	 * @param dxptId
	 * @param dxptStatusName
	 */
	private static void updateSmsSettingStatus(Map<String, JSONObject> auditResultMap
			, DynamicObject dynamicObject, StringBuilder failReason, String dxptId, String dxptStatusName) {
		// Copies the platform state into the field named by dxptStatusName. On the audit-fail
		// text, the description is appended with ';', so signature and template reasons build up
		// in the shared builder. A missing key leaves the field untouched.
		JSONObject jsonObject = auditResultMap.get(dxptId);
		if (jsonObject != null) {
			String state = jsonObject.getString("state");
			dynamicObject.set(dxptStatusName, state);
			if (SmsSignatureStatusEnum.AUDIT_FAIL.getStatusText().equals(state)) {
				String description = jsonObject.getString("description");
				if (StringUtils.isNotEmpty(description)) {
					failReason.append(description).append(';');
				}
			} 
		}
	}
	
	/**
	 * 更新短信签名、内容模板审核状态
	 * @param smsSignatureMap
	 * @param smsModuleMap
	 * @param dynamicObject
	 */
	public static void updateSmsSettingStatus(Map<String, JSONObject> smsSignatureMap,
			Map<String, JSONObject> smsModuleMap, DynamicObject dynamicObject) {
		//更新签名、内容审核状态：已通过、不通过
		String dxqmId = dynamicObject.getString("dxqmid");
		// With no signature id nothing has been submitted, so the bill is left as it is.
		if (StringUtils.isEmpty(dxqmId)) {
			return;
		}
		// One builder collects reasons from both the signature and template results.
		StringBuilder failReason = new StringBuilder();
		updateSmsSettingStatus(smsSignatureMap, dynamicObject, failReason, dxqmId, "dxqm_status");
		String dxnrId = dynamicObject.getString("dxnrid");
		if (StringUtils.isNotEmpty(dxnrId)) {
			updateSmsSettingStatus(smsModuleMap, dynamicObject, failReason, dxnrId, "dxnr_status");
		}
		//签名和内容都审核成功后，单据状态才是：审核成功
		if (SmsSignatureStatusEnum.validStatus(dynamicObject.getString("dxqm_status"))
				&& SmsModuleStatusEnum.validStatus(dynamicObject.getString("dxnr_status"))) {
			// Example: an approved signature with a template still pending leaves billstatus
			// unchanged.
			dynamicObject.set("billstatus", SmsBillStatusEnum.AUDIT_SUCCESS.getStatus());
		}
		//签名或内容，只要一个审核不通过，单据状态就是：审核失败
		if (SmsSignatureStatusEnum.AUDIT_FAIL.getStatusText().equals(dynamicObject.getString("dxqm_status"))
				|| SmsModuleStatusEnum.AUDIT_FAIL.getStatusText().equals(dynamicObject.getString("dxnr_status"))) {
			// This check runs after the success check, so AUDIT_FAIL wins if both conditions hold.
			dynamicObject.set("billstatus", SmsBillStatusEnum.AUDIT_FAIL.getStatus());
		}
		// An empty builder keeps any earlier failreason, because the field is overwritten only
		// when new failures were reported.
		if (failReason.length() > 0) {
			//更新失败原因
			dynamicObject.set("failreason", failReason.toString());
		}
	}
	
}
