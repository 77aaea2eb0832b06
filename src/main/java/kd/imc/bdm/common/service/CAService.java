/*
 * Applies for, renews and checks a company CA certificate keyed by tax number. Apply and renew
 * send CaCreate or CaUpdate messages through MessageSendService. On a success code they mark the
 * bdm_enterprise_baseinfo row as CA status 1, start now, ending two years later. Applying first
 * requires a bdm_tax_equipment row with authstatus 1; batchApplyCA skips companies already at
 * status 1 and saves all successes in one update. checkEnterpriseCaEnable throws MsgException when
 * the company is missing, has no CA, or is past its end time.
 */
package kd.imc.bdm.common.service;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgRequest;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.message.send.MessageSendService;
import kd.imc.bdm.common.util.UUID;

/**
 * @Description : 企业CA申请、更新与有效性校验
 */
public class CAService {

    /**
     * Message type for a new application; the renewal type follows.
     */
    private static final String MSGTYPE_CA_CREATE = "CaCreate";
    private static final String MSGTYPE_CA_UPDATE = "CaUpdate";

    private static final Log LOGGER = LogFactory.getLog(CAService.class);

    /**
     * 申请企业ca
     *
     * @param enterpriseName
     * @param taxNo
     * @param publicPersonName
     * @return
     */
    public static MsgResponse caApply(String enterpriseName, String taxNo, String publicPersonName) {
        // Any exception, including one from the send or the save, is rethrown as one generic
        // KDBizException; a failure code from the server is instead returned in the response
        // unchanged.
        try {
            // 条件校验-是否存在授权的设备
            if (!isAuth(taxNo)) {
                MsgResponse response = new MsgResponse();
                response.setErrorCode(ErrorType.FAIL.getCode());
                response.setErrorMsg("存在授权的设备才可以申请CA");
                return response;
            }
            // 获取ca请求对象
            MsgRequest request = getMsgRequest(enterpriseName, taxNo, publicPersonName);
            // 调用接口进行申请
            MsgResponse response = MessageSendService.send(request);
            // 成功后更新状态
            if (ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
                QFilter filter = new QFilter("number", "=", taxNo);
                DynamicObject[] array = BusinessDataServiceHelper.load("bdm_enterprise_baseinfo",
                    "castatus,castarttime,caendtime", filter.toArray());
                // If several rows share the tax number only the first is updated; if none matches,
                // nothing is saved but the success response is still returned.
                if (null != array && array.length > 0) {
                    array[0].set("castatus", "1");
                    Date now = new Date();
                    array[0].set("castarttime", now);
                    Calendar instance = Calendar.getInstance();
                    // Calendar adds two calendar years to the current time, clamping the day when
                    // that month is shorter.
                    instance.add(Calendar.YEAR, 2);
                    array[0].set("caendtime", instance.getTime());
                    SaveServiceHelper.update(array[0]);
                }

            }
            return response;
        } catch (Exception e) {
            LOGGER.error("申请失败：" + e.getMessage(), e);
            throw new KDBizException(ResManager.loadKDString("申请CA失败", "CAService_2", "imc-bdm-common"));
        }
    }

    /**
     * 更新企业ca
     * 
     * @param taxNo
     * @return
     */
    public static MsgResponse caUpdate(String taxNo) {

        // Renewal runs no device check; on success it resets the start to now and the end to two
        // years later, as apply does.
        try {
            MsgRequest request = new MsgRequest();
            request.setMsgType(MSGTYPE_CA_UPDATE);
            request.setMsgId(UUID.next());
            HashMap<String, Object> params = new HashMap<>();
            params.put("taxNo", taxNo);
            request.setReqData(params);
            // 调用接口进行更新
            MsgResponse response = MessageSendService.send(request);
            // 成功后更新状态
            if (ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
                QFilter filter = new QFilter("number", "=", taxNo);
                DynamicObject[] array = BusinessDataServiceHelper.load("bdm_enterprise_baseinfo",
                    "castatus,castarttime,caendtime", filter.toArray());
                if (null != array && array.length > 0) {
                    array[0].set("castatus", "1");
                    Date now = new Date();
                    array[0].set("castarttime", now);
                    Calendar instance = Calendar.getInstance();
                    instance.add(Calendar.YEAR, 2);
                    array[0].set("caendtime", instance.getTime());
                    SaveServiceHelper.update(array[0]);
                }
            }
            return response;
        } catch (Exception e) {
            LOGGER.error(ResManager.loadKDString("更新CA失败：", "CAService_3", "imc-bdm-common") + e.getMessage(), e);
            throw new KDBizException(ResManager.loadKDString("更新CA失败", "CAService_4", "imc-bdm-common"));
        }
    }

    /**
     * 获取ca请求对象
     * 
     * @param enterpriseName
     * @param taxNo
     * @param publicPersonName
     * @return
     */
    private static MsgRequest getMsgRequest(String enterpriseName, String taxNo, String publicPersonName) {
        MsgRequest request = new MsgRequest();
        request.setMsgType(MSGTYPE_CA_CREATE);
        request.setMsgId(UUID.next());
        HashMap<String, Object> params = new HashMap<>();
        params.put("eName", enterpriseName);
        params.put("taxNo", taxNo);
        // The publicPersonName argument is sent under the key legalPersonName.
        params.put("legalPersonName", publicPersonName);
        request.setReqData(params);
        return request;
    }

    /**
     * 当授权状态正常 设备才可以申请ca
     * 
     * @param taxNo
     * @return
     */
    public static boolean isAuth(String taxNo) {
        // Devices are matched by their enterprise's number, that is, the tax number.
        DynamicObject[] arrays = BusinessDataServiceHelper.load("bdm_tax_equipment", "equipmenttype,authstatus",
            new QFilter("epinfo.number", "=", taxNo).toArray());
        // A company with no devices cannot apply.
        if (null == arrays || arrays.length == 0) {
            return false;
        }
        // 存在盘 授权就可以申请
        boolean isAuth = false;
        for (DynamicObject object : arrays) {
            String authstatus = object.getString("authstatus");
            // One device with authstatus 1 is enough; other statuses do not reset the flag.
            if ("1".equals(authstatus)) {
                isAuth = true;
            }
        }
        return isAuth;
    }

    /**
     * 校验ca有效性
     * 
     * @param taxNo
     */
    public static void checkEnterpriseCaEnable(String taxNo) {
        DynamicObject[] array = BusinessDataServiceHelper.load("bdm_enterprise_baseinfo", "castatus,caendtime",
            new QFilter("number", "=", taxNo).toArray());
        if (null == array || array.length == 0) {
            throw new MsgException(
                String.format(ResManager.loadKDString("没有查询到税号:%s，对应的企业基础信息", "CAService_5", "imc-bdm-common"), taxNo));
        }
        // Status must be exactly 1, the value that apply and update write.
        if (!"1".equals(array[0].getString("castatus"))) {
            throw new MsgException(ResManager.loadKDString(
                "开票失败，该企业还未申请CA证书，无法开具电子发票。请前往 发票云-基础资料-企业管理 申请该企业的CA证书。", "CAService_6", "imc-bdm-common"));
        }
        // A null end time passes. Otherwise the end must still be ahead of the current time, e.g.
        // an end one hour ago fails.
        if (array[0].getDate("caendtime") != null && array[0].getDate("caendtime").before(new Date())) {
            throw new MsgException(ResManager.loadKDString("开票失败，该企业的CA证书已过有效期，请先续期该企业的CA证书", "CAService_7", "imc-bdm-common"));
        }
    }

    /**
     * 批量申请CA
     * 
     * @param epInfoArr
     */
    public static void batchApplyCA(List<DynamicObject> epInfoArr) {
        List<DynamicObject> successList = Lists.newArrayListWithCapacity(epInfoArr.size());
        // The castatus that is checked and the objects that are saved come from this reload by
        // primary key, not from the passed list.
        Object[] pks = epInfoArr.stream().map(DataEntityBase::getPkValue).toArray();
        DynamicObject[] epInfoDatas =
            BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType("bdm_enterprise_baseinfo"));
        // 调用接口进行申请
        for (DynamicObject epInfo : epInfoDatas) {
            // Companies already at status 1 are skipped, and unlike the public caApply no device
            // authorization is checked here.
            if (!"1".equals(epInfo.getString("castatus"))) {
                // A failed application is logged and skipped, so one company does not stop the
                // batch.
                if (caApply(epInfo)) {
                    Date now = new Date();
                    epInfo.set("castarttime", now);
                    Calendar instance = Calendar.getInstance();
                    instance.add(Calendar.YEAR, 2);
                    epInfo.set("caendtime", instance.getTime());
                    epInfo.set("castatus", "1");
                    successList.add(epInfo);
                }
            }
        }

        // Nothing is saved when no application succeeded; all successes go in a single update.
        if (!CollectionUtils.isEmpty(successList)) {
            SaveServiceHelper.update(successList.toArray(new DynamicObject[0]));
        }

    }

    /**
     * Returns only a success flag and never throws, so batchApplyCA can carry on past errors.
     */
    private static boolean caApply(DynamicObject epInfo) {
        try {
            MsgRequest request =
                getMsgRequest(epInfo.getString("name"), epInfo.getString("number"), epInfo.getString("publicperson"));
            LOGGER.info(String.format("CAService caApply response:%s", request));
            MsgResponse response = MessageSendService.send(request);
            return ErrorType.SUCCESS.getCode().equals(response.getErrorCode());
        } catch (Exception e) {
            LOGGER.error("申请失败：" + e.getMessage(), e);
            return false;
        }
    }
}
