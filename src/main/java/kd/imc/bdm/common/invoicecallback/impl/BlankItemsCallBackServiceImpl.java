/*
 * Pushes invoice results back to business systems whose BOTP config reports automatic BOTP.
 * callBack collects the invoice's bill relations and decides whether amounts must be reversed. It
 * then builds a JSON parameter holding the serialized invoice and a relation list, and dispatches
 * it to the service named in the source system's callback config. When a red invoice has no direct
 * relations, they are taken from its red match bill or the original blue invoice. When config flag
 * INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO is "1", they can also come from refund/return proof
 * records. Every Exception becomes a fail response, and other Throwables are logged and rethrown.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.constant.FiBotpReplayEnum;
import kd.imc.bdm.common.dto.AutoBotpConfigVo;
import kd.imc.bdm.common.dto.BillRelationDTO;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.dto.Relations;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.util.ImcConfigUtil;

public class BlankItemsCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(BlankItemsCallBackServiceImpl.class);

    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();
        AutoBotpConfigVo configVO = BotpHelper.getSystemConfigVo(businessSystemCode);
        return configVO.isAutoBotpSystem();
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject invoice) {
        try {
            String invoiceInfo = invoice.getString("invoicecode") + invoice.getString("invoiceno");
            LOGGER.info(invoiceInfo + "startCallBack");
            // Relations linked directly to this invoice; an empty array is what sends red invoices
            // into the fallbacks below.
            DynamicObject[] relations = RelationHelper.getRelationByInvoice(invoice);
            boolean isOriBlueRelation = false; //反馈的开票关系是否是原蓝票开票关系，主要应用于红字发票开具、作废情况的判断。
            String invoiceStatus = invoice.getString("invoicestatus");
            boolean isCancel = "6".equals(invoiceStatus);//是否作废
            // Starts at 1 and flips sign once for each reversing condition. Borrowed blue
            // relations alone give -1, and a cancel alone gives -1. Both together give 1 again, so
            // cancelling a red invoice that borrowed the blue relations is not reversed.
            BigDecimal reverse = BigDecimal.ONE;
            List<BillRelationDTO> redBillRelations = new ArrayList<>();
            String buyerRedInfoSystemSource = null;
            // Only red invoices get fallbacks; a blue invoice without relations goes straight to
            // the exception below.
            if (relations.length == 0 && RelationHelper.isRedInvoice(invoice)) { //处理红票型
                Long tBillPk;
                boolean isFromMatchBill = RelationHelper.isInvoiceFromRedMatchBill(invoice);
                // Invoices issued from a red match bill use that bill's match relations; others
                // borrow the original blue invoice's relations and mark them so the sign is
                // flipped.
                if (isFromMatchBill) {
                    tBillPk = RelationHelper.getRedTBillId(invoice);
                    redBillRelations = RelationHelper.getMatchInvRelation(tBillPk);
                } else {
                    relations = RelationHelper.getOriBlueInvoiceRelation(invoice);
                    if (relations.length > 0) {
                        isOriBlueRelation = true;
                    }
                }

                LOGGER.info("getRelationFromTuiShuiTuiHuoZhengMingVersion");
                // The proof path runs only when the match-bill path found nothing and the flag is
                // "1". It can run after relations were borrowed from the blue invoice, and when it
                // finds records they take precedence over those relations further down.
                if (redBillRelations.size() == 0 && "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO)) ) {
                    redBillRelations = RelationHelper.getRelationFromTuiShuiTuiHuoZhengMing(invoice);
                    //退税退货证明单不受开票点的影响，系统来源直接从退税退货证明单上获取
                    buyerRedInfoSystemSource = RelationHelper.getSystemSourceFromBuyerDownloadRedInfo(invoice);
                }
            }

            if (isOriBlueRelation) {
                reverse = reverse.negate(); //红字发票开具、作废需要对开票数量金额、开票状态等字段进行排除
            }
            if (isCancel) {
                reverse = reverse.negate(); //作废需要对开票数量金额、开票状态等字段进行排除
            }
            //判断是否需要回写
            if (relations.length == 0 && redBillRelations.size() == 0) {
                // KDBizException is not a MsgException, so the generic Exception handler turns it
                // into a fail response.
                throw new KDBizException(String.format(ResManager.loadKDString("发票代码：%1$s,发票号码：%2$s在关系表未查询到关系，无法完成回调", "BlankItemsCallBackServiceImpl_2", "imc-bdm-common", new Object[0]), invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            }

            boolean isReverse = BigDecimal.ONE.compareTo(reverse) != 0; //是否需要冲销【被退回，或被作废的情况】
            Relations relation = null;
            //退税退货证明开启的情况，开票关系从退税退货证明关系中取，退税退货证明本身包含了冲销逻辑，所以关系不再冲销。
            if (redBillRelations.size() == 0) {
                relation = RelationHelper.countRelation(relations, isReverse);
            }
            //获取回调参数

            JSONObject param = this.creatParam(invoice, relation, redBillRelations);

            // The invoiceError callback type reports the FAIL code; every other type reports
            // SUCCESS.
            if (CallBackLogTypeEnum.invoiceError.getValue().equals(callbackLogVo.getCallbackType())) {
                param.put("errorcode", ErrorType.FAIL.getCode());
            } else {
                param.put("errorcode", ErrorType.SUCCESS.getCode());
            }
            param.put("issuetype", invoice.getString("issuetype"));
            param.put("invoicestatus", invoice.getString("invoicestatus"));

            LOGGER.info(String.format(invoiceInfo + "callBackParam:%s", param.toJSONString()));

            JSONObject response = this.invokeMethod(invoice, param, buyerRedInfoSystemSource);
            // Reads the reply key "errorCode"; any other value, or a missing key, yields a fail
            // response carrying the reply's "errorMessage".
            if (ErrorType.SUCCESS.getCode().equals(response.get("errorCode"))) { //回调成功
                return CallbackResponseVo.valueOfSuccess("成功", FiBotpReplayEnum.Success.getStatus());
            } else {
                return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()), response.getString("errorMessage"));
            }
        }catch (MsgException e) {
            LOGGER.error("BlankItemsCallBackServiceImplFail:"+e.getErrorMsg(),e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()),e.getErrorMsg());
        } catch (Exception e){
            LOGGER.error("BlankItemsCallBackServiceImplFail:"+e.getMessage(),e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()),e.getMessage());
        } catch (Throwable t) {
            LOGGER.error("BlankItemsCallBackServiceImplFail:"+t.getMessage(),t);
            throw t;
        }

    }

    /**
     * 根据配置，查找分类方法，调用回调方法
     *
     * @param invoice
     * @param param
     * @return
     */
    private JSONObject invokeMethod(DynamicObject invoice, JSONObject param, String systemSource) {
        // A blank source, the usual case when no proof records were used, falls back to the
        // invoice's systemsource.
        if (StringUtils.isBlank(systemSource)) {
            systemSource = invoice.getString("systemsource");
        }

        AutoBotpConfigVo configVO = BotpHelper.getSystemConfigVo(systemSource);
        JSONObject config = configVO.getCallBackConfig();
        String factoryQualifidPrefix = config.getString("factoryQualifiedPrefix");
        // With a qualified prefix configured, the call is routed by that prefix; otherwise it goes
        // by cloudid. Both routes use appid, servicename and methodname from the same config, and
        // the result is cast to JSONObject.
        if (StringUtils.isNotBlank(factoryQualifidPrefix)) {
            return (JSONObject) DispatchServiceHelper.invokeService(factoryQualifidPrefix, config.getString("appid"), config.getString("servicename"), config.getString("methodname"), param);
        }
        return (JSONObject) DispatchServiceHelper.invokeBizService(config.getString("cloudid"), config.getString("appid"), config.getString("servicename"), config.getString("methodname"), param);
    }

    /**
     * The invoice is serialized and re-parsed so that "invoice" holds a plain JSON object. Proof
     * relations are sent unchanged; otherwise each relation DTO gets its source bill id from the
     * BOTP upstream links of its "sim_original_bill" target.
     */
    private JSONObject creatParam(DynamicObject invoice, Relations relation, List<BillRelationDTO> redBillRelations) {
        String invoiceStr = SerializationUtils.toJsonString(invoice);
        JSONObject param = new JSONObject();
        param.put("invoice", JSONObject.parseObject(invoiceStr));
        if (redBillRelations.size() > 0) { //退税退货证明模式回推，直接把证明的关系回推给业务
            param.put("relation", JSONObject.parseArray(JSONObject.toJSONString(redBillRelations)));
            return param;
        }
        List<BillRelationDTO> relationDTOS = relation.getRelationDTOS();
        // Loads the upstream link nodes for every target bill pk gathered by countRelation.
        List<BFRowLinkUpNode> bfRowLinkUpNodes = BFTrackerServiceHelper.loadLinkUpNodes("sim_original_bill", relation.gettBillPks().toArray(new Long[0]), null);
        for (BFRowLinkUpNode node : bfRowLinkUpNodes) {
            Map<BFRowId, BFRowLinkUpNode> sNodes = node.getSNodes();
            // Each upstream source row overwrites the DTO's source bill id, so with several
            // sources the last one iterated is kept.
            for (Map.Entry<BFRowId, BFRowLinkUpNode> entry : sNodes.entrySet()) {
                BFRowId rowId = node.getRowId();
                Long tgtBillId = rowId.getBillId();
                BFRowId key = entry.getKey();
                Long arBillPk = key.getBillId();

                // Target bills with no matching DTO are skipped.
                BillRelationDTO currentRelation = getRelation(relationDTOS, tgtBillId);
                if (null != currentRelation) {
                    currentRelation.setsBillId(arBillPk);
                }

            }
        }
        param.put("relation", JSONObject.parseArray(JSONObject.toJSONString(relationDTOS)));
        return param;
    }

    /**
     * Returns the first DTO whose target bill id equals tgtBillId by value, or null when none
     * matches.
     */
    private BillRelationDTO getRelation(List<BillRelationDTO> relationDTOS, Long tgtBillId) {
        for (BillRelationDTO relationDTO : relationDTOS) {
            if (tgtBillId.compareTo(relationDTO.gettBillId()) == 0) {
                return relationDTO;
            }
        }
        return null;
    }
}
