/*
 * Writes an invoice's results back to the receivable bills linked to it, then asks the receivable
 * side to run verification. callBack reloads the invoice by code and number and gathers its
 * bill-to-invoice relations in queryInvoiceItemRelation, which merges discount rows and prorates
 * foreign-currency amounts. pushedBillCallBack then walks BOTP link-up nodes from original-bill
 * rows to receivable rows and builds one FiBotpCallBackArBillVo per receivable bill. When the
 * invoice has no relations, noRelationCallBack falls back to the original blue invoice and handles
 * only a full red offset. One CallBackProcessDto carries the currency flag, amount precision, bill
 * and item caches and discount pairings between these steps, so queryInvoiceItemRelation must run
 * before pushedBillCallBack and verificate.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.constant.FiBotpReplayEnum;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.VatInvoice;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.dto.BillRelationDTO;
import kd.imc.bdm.common.dto.CallBackProcessDto;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.dto.FiBotpCallBackArBillItemVo;
import kd.imc.bdm.common.dto.FiBotpCallBackArBillVo;
import kd.imc.bdm.common.dto.FiBotpCallBackReplayVo;
import kd.imc.bdm.common.dto.FiBotpCallBackVo;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;

/**
 * Callback handler for receivable business codes; it keeps no per-call state in fields, so every
 * call builds its own CallBackProcessDto and payload.
 */
public class FiBotpCallBackServiceImpl extends AbstractInvoiceCallBackServiceImpl {

    /**
     * Entry name passed to loadLinkUpNodes for the original-bill rows; it matches the item
     * collection name that createRelationFromBill and fillInfoFromRelationDto read, so changing
     * one without the others breaks the row lookups.
     */
    private String tgtEntryNumber = "sim_original_bill_item";

    /**
     * Only the relation load for an ordinary invoice uses this reduced field list; the
     * red-confirmation and red-info paths load every property through getRelationsByTBillId.
     */
    private static final String SIM_BILL_RELATION_FIELDS = "id,sbillid,sdetailid,tbillid,tdetailid,amount,tax,num,pushtype";

    private static final Log LOGGER = LogFactory.getLog(FiBotpCallBackServiceImpl.class);

    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        // The equals calls sit on the literals, so a null business system code returns false
        // instead of throwing.
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();
        return "AR_FINARBILL".equals(businessSystemCode) || "财务应收单".equals(businessSystemCode)
                || "AR_BUSBILL".equals(businessSystemCode);// 业务应收单编码为AR_BUSBILL
    }


    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject invoice) {
        try {
            // Only code and number are taken from the passed invoice; it is then reloaded with all
            // properties, and the reload throws MsgException when nothing matches, which the first
            // catch turns into an error response.
            String invoiceNo = invoice.getString("invoiceno");
            String invoiceCode = invoice.getString("invoicecode");
            LOGGER.info(String.format("user:%s,FiBotpCallBackServiceImplCallBack发票号码：%s,发票代码：%s,业务系统：%s进入回调", RequestContext.get().getUserName(), invoiceNo, invoiceCode, callbackLogVo.getBusinessSystemCode()));
            // 获取发票实体
            invoice = getInvoiceByNoAndCode(invoiceNo, invoiceCode);
            // 组织应收单的回推参数
            FiBotpCallBackVo callBackVo = generateCallBackVo(invoice);
            // This single instance must be passed to every later step, because
            // queryInvoiceItemRelation fills the currency flag and caches that pushedBillCallBack
            // and verificate read.
            CallBackProcessDto processDto = new CallBackProcessDto();
            List<ArBillRelationExtensionDTO> billRelationDTOS = queryInvoiceItemRelation(invoice, processDto);
            // Status and issue type come from the reloaded invoice and drive verificate, even if
            // noRelationCallBack later changes the status in the payload.
            String invoiceStatus = invoice.getString("invoicestatus");
            String issueType = invoice.getString("issuetype");
            LOGGER.info(String.format("invoiceNo:%s,invoiceStatus:%s,issueType:%s", invoiceNo, invoiceStatus, issueType));
            LOGGER.info(String.format("invoiceStatus:%s,issueType:%s,firstRelation:%s", invoiceStatus, issueType, JSONObject.toJSONString(billRelationDTOS)));
            // Storing the list on processDto lets verificate collect the source bill ids; in the
            // fallback branch noRelationCallBack stores the blue invoice's relations instead.
            if (null != billRelationDTOS && billRelationDTOS.size() > 0) {
                LOGGER.info("查找到关系");
                processDto.setNoRelation(false);
                processDto.setInvoiceBillRelation(billRelationDTOS);
                //蓝票信息归集
                pushedBillCallBack(invoice, callBackVo, billRelationDTOS, processDto);
            } else {
                LOGGER.info("没有查找到关系");
                // 红字确认单信息归集
                processDto.setNoRelation(true);
                noRelationCallBack(invoice, callBackVo, processDto);
            }
            // In the fallback path the second relation query overwrites the flag, so the currency
            // of the blue invoice's bills decides the conversion.
            callBackVo.setFrom(processDto.getFrom());
            LOGGER.info("应收BOTP回推参数：" + JSONObject.toJSONString(callBackVo));
            // Foreign-currency payloads swap the two amount sets; local-currency payloads copy the
            // plain amounts into the from fields, so both sets carry the same numbers.
            if (callBackVo.getFrom()) {
                convertCallBackVo(callBackVo);
                LOGGER.info("应收BOTP回推外币转化后的参数：" + JSONObject.toJSONString(callBackVo));
            } else {
                fillFromData(callBackVo);
            }
            // 调用AR的回写接口
            String responseStr = callBack(callbackLogVo, callBackVo);
            // verificate and addBotpLog catch and log their own failures, so once the reply
            // reports Success the response stays a success.
            FiBotpCallBackReplayVo response = JSONObject.parseObject(responseStr, FiBotpCallBackReplayVo.class);
            if (FiBotpReplayEnum.Success == response.getReplayStatus()) {
                verificate(invoiceStatus, issueType, processDto);
                addBotpLog(invoiceStatus, JSONObject.toJSONString(callBackVo), invoice);
                return CallbackResponseVo.valueOfSuccess(responseStr, FiBotpReplayEnum.Success.getStatus());
            } else {
                return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()),response.getErrorMsg());
            }
        } catch (MsgException e) {
            LOGGER.error("回写应收业务处理失败:" + e.getErrorMsg(), e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()),e.getErrorMsg());
        } catch (Exception e) {
            LOGGER.error("回写应收业务处理失败:" + e.getMessage(), e);
            return CallbackResponseVo.valueOfError(String.valueOf(FiBotpReplayEnum.fail.getCode()),e.getMessage());
        } catch (Throwable t) {
            LOGGER.error("回写应收业务处理失败:" + t.getMessage(), t);
            throw t;
        }
    }

    /**
     * Stores the sent payload JSON, with code, number, status, creation time and a business value
     * of "0", in the callback log entity; a save failure is only logged and never reaches the
     * caller.
     */
    public void addBotpLog(String invoiceStatus, String paramJson, DynamicObject invoice) {

        try {
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("invsm_botp_callback_log");
            log.set("invoicecode", invoice.getString("invoicecode"));
            log.set("invoiceno", invoice.getString("invoiceno"));
            log.set("createtime", new Date());
            log.set("business", "0");
            log.set("param_tag", paramJson);
            log.set("invoicestatus", invoiceStatus);
            ImcSaveServiceHelper.save(log);
        } catch (Exception e) {
            LOGGER.error("addBotpLogFail" + e.getMessage(), e);
        }
    }

    /**
     * 执行核销操作
     */
    private void verificate(String invoiceStatus, String issueType, CallBackProcessDto processDto) {
        // Sends one operation key with the distinct source bill ids to the receivable verify
        // service; every failure, including a missing relation list, is caught and logged at info
        // level.
        try {
            List<ArBillRelationExtensionDTO> invoiceBillRelation = processDto.getInvoiceBillRelation();
            // The set collapses duplicate bill ids when several detail relations share one source
            // bill, e.g. relations on bills 11, 11 and 12 send [11, 12]; the list order follows
            // the set's iteration.
            ArrayList<Long> billPks = new ArrayList<>(invoiceBillRelation.stream().map(BillRelationDTO::getsBillId).collect(Collectors.toSet()));
            Map<String, List<Long>> unVerfyByOp = new HashMap<>(8);
            String key;
            // Without relations, status "6" with a non-blue issue type returns before any call,
            // status "6" on a blue issue type sends billcancel, and every other status sends
            // billred. With relations, status "6" sends billcancel and anything else sends
            // billopen.
            if (processDto.isNoRelation()) {
                if ("6".equals(invoiceStatus)) {
                    if (!IssueType.BLUE_INVOICE.getTypeCode().equals(issueType)) {
                        LOGGER.info("红票作废，不调用冲销");
                        return;
                    }
                    key = "billcancel";
                } else {
                    key = "billred";
                }
            } else {
                if ("6".equals(invoiceStatus)) {
                    key = "billcancel";
                } else {
                    key = "billopen";
                }
            }
            unVerfyByOp.put(key,billPks);
            LOGGER.info("核销接口参数：" + JSONObject.toJSONString(unVerfyByOp));
            // The map goes over as a JSON string, e.g. {"billopen":[11,12]}.
            DispatchServiceHelper.invokeBizService("fi",
                    "ar", "SimtoArVerifyByOpService",
                    "simAndArVerifyByOp",
                    JSONObject.toJSONString(unVerfyByOp));
        } catch (Exception e) {
            LOGGER.info("冲销失败:" + e.getMessage(), e);
        }
    }

    private String callBack(CallbackLogVo callbackLogVo, FiBotpCallBackVo callBackVo) {
        // AR_BUSBILL goes to updateBusArBill; every other code, meaning the two financial-bill
        // codes that support accepts, goes to updateFinArBill. The caller parses the returned
        // string as FiBotpCallBackReplayVo.
        String systemCode = callbackLogVo.getBusinessSystemCode();
        String responseStr;
        switch (systemCode) {
            case "AR_BUSBILL":
                // 调用AR的回写接口
                responseStr = (String) DispatchServiceHelper.invokeBizService("fi",
                        "ar", "updateBusArBill",
                        "updateBusArBill",
                        JSONObject.toJSONString(callBackVo));
                break;
            default:
                // 调用AR的回写接口
                responseStr = (String) DispatchServiceHelper.invokeBizService("fi",
                        "ar", "updateFinArBill",
                        "updateFinArBill",
                        JSONObject.toJSONString(callBackVo));
                break;
        }
        return responseStr;
    }

    private void fillFromData(FiBotpCallBackVo callBackVo) {
        // Used only for local currency, where queryInvoiceItemRelation leaves the relation from
        // fields unset; copying the plain amount, tax and tax-included values fills the from
        // fields with the same numbers.
        List<FiBotpCallBackArBillVo> ars = callBackVo.getArs();
        for (FiBotpCallBackArBillVo bill : ars) {
            List<FiBotpCallBackArBillItemVo> items = bill.getArItems();
            for (FiBotpCallBackArBillItemVo item : items) {
                item.setInfluenceFromAmount(item.getInfluenceAmount());
                item.setInfluenceFromTaxAmount(item.getInfluenceAmountIncludeTax());
                item.setInfluenceFromTax(item.getInfluencetax());
            }
        }
    }

    /**
     * 外币回推时，将本币字段与原币字段的值互换
     *
     * @param callBackVo 冲销参数
     */
    public void convertCallBackVo(FiBotpCallBackVo callBackVo) {
        // Each item's amount, tax and tax-included values trade places with the matching from
        // values, so an item with influenceAmount 700 and influenceFromAmount 100 leaves with 100
        // and 700; influenceNum is untouched.
        List<FiBotpCallBackArBillVo> ars = callBackVo.getArs();
        for (FiBotpCallBackArBillVo ar : ars) {
            List<FiBotpCallBackArBillItemVo> arItems = ar.getArItems();
            for (FiBotpCallBackArBillItemVo arItem : arItems) {
                BigDecimal influenceTax = arItem.getInfluenceFromTax();
                BigDecimal influenceAmount = arItem.getInfluenceFromAmount();
                BigDecimal influenceTaxAmount = arItem.getInfluenceFromTaxAmount();
                arItem.setInfluenceFromAmount(arItem.getInfluenceAmount());
                arItem.setInfluenceFromTax(arItem.getInfluencetax());
                arItem.setInfluenceFromTaxAmount(arItem.getInfluenceAmountIncludeTax());
                arItem.setInfluencetax(influenceTax);
                arItem.setInfluenceAmount(influenceAmount);
                arItem.setInfluenceAmountIncludeTax(influenceTaxAmount);
            }
        }
    }


    /**
     * 根据发票号码代码获取一条可用的发票
     *
     * @param invoiceNo 发票号码
     * @param invoiceCode 发票代码
     * @return 查到的发票实体
     */
    private DynamicObject getInvoiceByNoAndCode(String invoiceNo, String invoiceCode) {
        // With several matches only the first loaded row is used, and its every property is loaded
        // so later steps can read items, amounts and the original invoice code and number.
        QFilter allFilter = new QFilter("invoicecode", "=", invoiceCode).and(new QFilter("invoiceno", "=", invoiceNo));
        DynamicObject[] array = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), allFilter.toArray());
        if(array.length==0){
            throw new MsgException(ResManager.loadKDString("没有查到该发票，回调失败","FiBotpCallBackServiceImpl_9","imc-bdm-common",new Object[0]));
        }
        return array[0];
    }

    /**
     * 处理没有关联关系的红票回调
     *
     * @param invoice     请求的发票实体
     * @param callBackVo  构建好的参数
     * @param processDto  中间参数
     */
    private void noRelationCallBack(DynamicObject invoice, FiBotpCallBackVo callBackVo, CallBackProcessDto processDto) {
        // Reached when the red invoice has no relations of its own. The original blue invoice is
        // found through originalinvoicecode and originalinvoiceno, and only a full offset is
        // processed; every other case throws. The method returns normally only after the
        // full-offset branch.
        String invoiceCode = invoice.getString("invoicecode");
        String invoiceNo = invoice.getString("invoiceno");
        String issueType = invoice.getString("issuetype");
        String invoiceStatus = invoice.getString("invoicestatus");
        String oriInvoiceCode = invoice.getString("originalinvoicecode");
        String oriInvoiceNo = invoice.getString("originalinvoiceno");
        QFilter allFilter = new QFilter("invoicecode", "=", oriInvoiceCode).and(new QFilter("invoiceno", "=", oriInvoiceNo));
        DynamicObject[] oriBlueInvoice = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), allFilter.toArray());
        // 未查到原蓝票，不能回写
        // 查到原蓝票，但是发票金额不一致，走部分红冲处理
        if (oriBlueInvoice.length == 0) {
            throw new MsgException(String.format(ResManager.loadKDString("发票代码：%1$s，发票号码：%2$s,对应的蓝票没有找到","FiBotpCallBackServiceImpl_15","imc-bdm-common",new Object[0]),invoiceCode,invoiceNo));
        }
        // 原蓝票的总金额，和发票的总金额相对，说明是全额红冲
        if (oriBlueInvoice[0].getBigDecimal("totalamount").negate().compareTo(invoice.getBigDecimal("totalamount")) == 0) {
            // The blue invoice's relations replace the empty list, and the second query also
            // refreshes the currency flag, precision and caches on processDto. fillInArItemVo then
            // checks the blue invoice's status, not the red one's, when it decides whether to
            // negate.
            List<ArBillRelationExtensionDTO> oriBlueRelation = queryInvoiceItemRelation(oriBlueInvoice[0], processDto);
            processDto.setInvoiceBillRelation(oriBlueRelation);
            pushedBillCallBack(oriBlueInvoice[0], callBackVo, oriBlueRelation, processDto);
            callBackVo.setOriInvoiceCode(oriInvoiceCode);
            callBackVo.setOriInvoiceNo(oriInvoiceNo);
            // 红票作废
            if ("6".equals(invoiceStatus)) {
                // The payload's own status is set to "6" and the original status to "0", and
                // values stay as the blue relations give them.
                callBackVo.setOriInvoiceStatus("0");
                callBackVo.setInvoiceStatus("6");
            }
            // 正常红票，需要将金额、数量取负值
            if ("0".equals(invoiceStatus)) {
                // Blue relations hold positive values, so negateAllNum flips them to match the red
                // invoice, e.g. an item amount of 1000.00 is sent as -1000.00.
                callBackVo.setOriInvoiceStatus("3");
                callBackVo.setInvoiceStatus("0");
                negateAllNum(callBackVo);
            }
            return;
        }
        // 对应收单部分红冲的发票进行正常开票回写，暂不支持
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType) && "0".equals(invoiceStatus)) {
            // A red issue type with status "0" that is not a full offset is rejected with a
            // business exception.
            throw new KDBizException(ResManager.loadKDString("应收单部分红冲回调暂不支持","FiBotpCallBackServiceImpl_11","imc-bdm-common",new Object[0]));
        } else {
            if (IssueType.RED_INVOICE.getTypeCode().equals(issueType) && "6".equals(invoiceStatus)) {
                throw new KDBizException(ResManager.loadKDString("对应收单部分红冲的发票进行作废回调暂不支持","FiBotpCallBackServiceImpl_12","imc-bdm-common",new Object[0]));
            }
            // Not-red issue types, and red ones with any other status, end with the no-relation
            // exception.
            throw new KDBizException(ResManager.loadKDString("没有查询到关系","FiBotpCallBackServiceImpl_13","imc-bdm-common",new Object[0]));
        }
    }

    /**
     * 将金额、税额、数量字段取负值
     *
     * @param callBackVo 冲销参数
     */
    public void negateAllNum(FiBotpCallBackVo callBackVo) {
        // Negates all seven amount, tax, tax-included and quantity values on every item, plain and
        // from alike; each value must already be set.
        List<FiBotpCallBackArBillVo> ars = callBackVo.getArs();
        for (FiBotpCallBackArBillVo ar : ars) {
            List<FiBotpCallBackArBillItemVo> items = ar.getArItems();
            for (FiBotpCallBackArBillItemVo item : items) {
                item.setInfluenceAmountIncludeTax(item.getInfluenceAmountIncludeTax().negate());
                item.setInfluenceAmount(item.getInfluenceAmount().negate());
                item.setInfluencetax(item.getInfluencetax().negate());
                item.setInfluenceNum(item.getInfluenceNum().negate());
                item.setInfluenceFromTax(item.getInfluenceFromTax().negate());
                item.setInfluenceFromAmount(item.getInfluenceFromAmount().negate());
                item.setInfluenceFromTaxAmount(item.getInfluenceFromTaxAmount().negate());
            }
        }
    }

    /**
     * 根据发票关系处理业务数据回推
     *
     * @param invoice     发票单据实体
     * @param callBackVo  构建的参数模型
     * @param processDto  中间参数
     */
    private void pushedBillCallBack(DynamicObject invoice, FiBotpCallBackVo callBackVo, List<ArBillRelationExtensionDTO> billRelationDTOS, CallBackProcessDto processDto) {
        // The two id lists are filled in the same loop, so the bill id and row id at the same
        // index always describe one relation, as loadLinkUpNodes needs.
        ArrayList<Long> itemPks = new ArrayList<>();
        ArrayList<Long> billPks = new ArrayList<>();
        Map<Object, DynamicObject> billPkMap = processDto.getBillPkMap();
        HashMap<String, ArBillRelationExtensionDTO> relationMap = new HashMap<>();
        // This must run before the loop, because it may replace the foreign amounts on the same
        // DTO objects that relationMap and the items share.
        smartUseBillRelation(invoice,billRelationDTOS);
        for (ArBillRelationExtensionDTO billRelation : billRelationDTOS) {
            itemPks.add(billRelation.getsDetailId());
            billPks.add(billRelation.getsBillId());
            // The key joins bill id and detail id as text, e.g. bill 101 and detail 5 give "1015";
            // createNewArItemVo builds the same text from the link node's row id to find the
            // relation.
            relationMap.put(billRelation.getsBillId() + "" + billRelation.getsDetailId(), billRelation);
        }
        // 源单明细之间的关联关系
        LOGGER.info(String.format("billPks:%s,billItemPks:%s",JSONObject.toJSONString(billPks),itemPks));
        List<BFRowLinkUpNode> bfRowLinkUpNodes = BFTrackerServiceHelper.loadLinkUpNodes("sim_original_bill",
                tgtEntryNumber,
                billPks.toArray(new Long[0]),
                itemPks.toArray(new Long[0]),
                OperateOption.create());
        LOGGER.info("queryRelationsSize:" + bfRowLinkUpNodes.size());
        HashMap<Long, FiBotpCallBackArBillVo> arBillMap = new HashMap<>();
        // Each upstream row of a node becomes its own receivable item carrying the full relation
        // values of the node's row, so a row linked from two receivable rows yields two items with
        // the same amounts.
        for (BFRowLinkUpNode node : bfRowLinkUpNodes) {
            Map<BFRowId, BFRowLinkUpNode> sNodes = node.getSNodes();
            for (Map.Entry<BFRowId, BFRowLinkUpNode> entry : sNodes.entrySet()) {
                // 初始化数据
                createNewArItemVo(invoice, arBillMap, entry, node, relationMap, billPkMap);
            }
        }
        List<FiBotpCallBackArBillVo> arBillVos = new ArrayList<>(arBillMap.values());
        // The list replaces any ars already on the payload, so in the fallback path the blue
        // invoice's receivable items are the ones sent.
        callBackVo.setArs(arBillVos);
    }

    /**
     * 回调日志中存在上次回推的原币金额且总额差异不超过1时，沿用日志中的原币金额
     *
     * @param invoice          发票实体
     * @param billRelationDTOS 发票对应的关系
     */
    private void smartUseBillRelation(DynamicObject invoice, List<ArBillRelationExtensionDTO> billRelationDTOS) {

        String invoiceCode = invoice.getString("invoicecode");
        String invoiceNo = invoice.getString("invoiceno");
        String invoiceStatus = invoice.getString("invoicestatus");
        String invoiceCodeNoStr = invoiceCode+invoiceNo;
        // The lookup key adds "CANCEL" for status "6", and later values read from the log are
        // negated in that case so their sign matches the current invoice.
        boolean needNegate = "6".equals(invoiceStatus);
        // 作废的发票使用带CANCEL后缀的key查询回调日志
        String mergeKey = needNegate ? invoiceCodeNoStr + "CANCEL" : invoiceCodeNoStr;
        // The log is matched on its invoiceno column against code plus number, and only the first
        // match is read.
        DynamicObject[] array = BusinessDataServiceHelper.load("invsm_botp_callback_log", PropertieUtil.getAllPropertiesSplitByComma("invsm_botp_callback_log"), new QFilter("invoiceno", "=", mergeKey).toArray());
        if (array.length == 0) {
            return;
        }
        // 拿出了缓存的参数
        String param = array[0].getString("param_tag");
        // param_tag must hold an object per source detail id, keyed by the id as text, with
        // influenceFromAmount, influenceFromTax and influenceFromTaxAmount fields.
        JSONObject json = JSONObject.parseObject(param);
        BigDecimal dtoTotalFromAmount = BigDecimal.ZERO;
        BigDecimal billTotalFromAmount = BigDecimal.ZERO;
        // The first pass only compares totals; the relations are left untouched unless every
        // detail id is found in the cached JSON.
        for (ArBillRelationExtensionDTO dto : billRelationDTOS) {
            Long sDetailId = dto.getsDetailId();
            // 说明缓存中这条的关系，是又后来新建的
            if (!json.containsKey(String.valueOf(sDetailId))) {
                return;
            }else {
                //计算两次的总外币金额
                BigDecimal dtoFromTaxAmount = needNegate ? dto.getFromTaxAmount().negate() : dto.getFromTaxAmount();
                dtoTotalFromAmount = dtoTotalFromAmount.add(dtoFromTaxAmount);
                String sDetailPkStr = String.valueOf(sDetailId);
                JSONObject relationJson = json.getJSONObject(sDetailPkStr);
                BigDecimal influenceFromTaxAmount = relationJson.getBigDecimal("influenceFromTaxAmount");
                billTotalFromAmount = billTotalFromAmount.add(influenceFromTaxAmount);
            }
        }
        // 如果每次计算出来的总数差异较大，说明舍入较多，则直接使用关系中的数据
        if (BigDecimal.ONE.compareTo(dtoTotalFromAmount.subtract(billTotalFromAmount).abs()) < 0) {
            return;
        }
        // Overwrites the three from values on each DTO in place with the cached ones, negated for
        // status "6"; the plain amounts and tax are not changed.
        for (ArBillRelationExtensionDTO dto : billRelationDTOS) {
            Long sDetailId = dto.getsDetailId();
            String sDetailPkStr = String.valueOf(sDetailId);
            JSONObject relationJson = json.getJSONObject(sDetailPkStr);
            BigDecimal dtoFromTaxAmount = needNegate ? dto.getFromTaxAmount().negate() : dto.getFromTaxAmount();
            dtoTotalFromAmount = dtoTotalFromAmount.add(dtoFromTaxAmount);
            BigDecimal influenceFromAmount = needNegate ? relationJson.getBigDecimal("influenceFromAmount").negate() : relationJson.getBigDecimal("influenceFromAmount");
            BigDecimal influenceFromTax = needNegate ? relationJson.getBigDecimal("influenceFromTax").negate() : relationJson.getBigDecimal("influenceFromTax");
            BigDecimal influenceFromTaxAmount = needNegate ? relationJson.getBigDecimal("influenceFromTaxAmount").negate() : relationJson.getBigDecimal("influenceFromTaxAmount");
            dto.setFromTaxAmount(influenceFromTaxAmount);
            dto.setFromTax(influenceFromTax);
            dto.setFromAmount(influenceFromAmount);
        }
    }

    /**
     * 根据发票实体信息构建回写参数模型配置基础信息
     *
     * @param invoice 发票实体
     * @return 构建好的参数模型
     */
    private FiBotpCallBackVo generateCallBackVo(DynamicObject invoice) {
        // Sets only header fields; ars is filled later by pushedBillCallBack, and
        // noRelationCallBack may overwrite the status and add the original code and number.
        FiBotpCallBackVo callBackVo = new FiBotpCallBackVo();
        callBackVo.setInvoiceCode(invoice.getString("invoicecode"));
        callBackVo.setInvoiceNo(invoice.getString("invoiceno"));
        // 该参数标识发票的状态，需要将发票状态改为什么状态
        callBackVo.setInvoiceStatus(invoice.getString("invoicestatus"));
        callBackVo.setMergeLable(invoice.getString("mergelable"));
        callBackVo.setIssueDate(invoice.getDate("issuetime"));
        return callBackVo;
    }

    /**
     * 生成源单明细回写对象的基础信息
     *
     * @param invoice          发票单据实体
     * @param arBillMap        应收单基础信息实体缓存
     * @param entry            botp的关联数据
     * @param node             botp的关联数据
     * @param relationMap      发票对应的关系集合
     * @param originalBillsMap 原始单据
     */
    private void createNewArItemVo(DynamicObject invoice, HashMap<Long, FiBotpCallBackArBillVo> arBillMap, Map.Entry<BFRowId, BFRowLinkUpNode> entry, BFRowLinkUpNode node, HashMap<String, ArBillRelationExtensionDTO> relationMap, Map<Object, DynamicObject> originalBillsMap) {
        // The node's own row is the original-bill row, and each entry key is an upstream
        // receivable row that supplies the bill and entry ids for the item.
        BFRowId rowId = node.getRowId();
        Long tgtBillId = rowId.getBillId();
        Long tgtEntryId = rowId.getEntryId();
        // The cache is processDto's bill map, usually already filled with whole bills by
        // queryInvoiceItemRelation; a bill that cannot be loaded is not cached, and its item keeps
        // no closed flag.
        if (!originalBillsMap.containsKey(tgtBillId)) {
            DynamicObject[] array = BusinessDataServiceHelper.load("sim_original_bill", "closestatus", new QFilter("id", "=", tgtBillId).toArray());
            if (array.length > 0) {
                originalBillsMap.put(tgtBillId, array[0]);
            }
        }
        ArBillRelationExtensionDTO billRelationDTO = relationMap.get(tgtBillId + "" + tgtEntryId);
        BFRowId key = entry.getKey();
        Long arBillPk = key.getBillId();
        Long arEntryId = key.getEntryId();
        List<FiBotpCallBackArBillItemVo> arBillItems;
        // Items are grouped per receivable bill id, so several link rows for one receivable bill
        // add to one FiBotpCallBackArBillVo.
        if (arBillMap.containsKey(arBillPk)) {
            FiBotpCallBackArBillVo fiBotpCallBackArBillVo = arBillMap.get(arBillPk);
            arBillItems = fiBotpCallBackArBillVo.getArItems();
        } else {
            FiBotpCallBackArBillVo fiBotpCallBackArBillVo = new FiBotpCallBackArBillVo();
            arBillMap.put(arBillPk, fiBotpCallBackArBillVo);
            fiBotpCallBackArBillVo.setArBillPk(arBillPk);
            arBillItems = new ArrayList<>();
            fiBotpCallBackArBillVo.setArItems(arBillItems);
        }
        FiBotpCallBackArBillItemVo arItem = new FiBotpCallBackArBillItemVo();
        arBillItems.add(arItem);
        fillInArItemVo(invoice, originalBillsMap, tgtBillId, billRelationDTO, arEntryId, arItem);
    }

    /**
     * 按关系填充应收单明细的回写数量与金额，作废时取负值
     */
    private void fillInArItemVo(DynamicObject invoice, Map<Object, DynamicObject> originalBillsMap, Long tgtBillId, ArBillRelationExtensionDTO billRelationDTO, Long arEntryId, FiBotpCallBackArBillItemVo arItem) {
        // Every value is negated when the passed invoice has status "6". The tax-included value is
        // amount plus tax before negation, e.g. 100.00 and 13.00 give 113.00, or -113.00 for
        // status "6".
        arItem.setEntryPk(arEntryId);
        String invoiceStatus = invoice.getString("invoicestatus");
        boolean needNegate = "6".equals(invoiceStatus);
        arItem.setInfluenceNum(needNegate ? billRelationDTO.getNum().negate() : billRelationDTO.getNum());
        DynamicObject originalBill = originalBillsMap.get(tgtBillId);
        if (originalBill != null) {
            // The closed flag is true only when the bill's closestatus equals "1"; without a
            // cached bill the flag is never set.
            arItem.setClosed("1".equals(originalBill.get("closestatus")));
        }
        arItem.setInfluenceAmount(needNegate ? billRelationDTO.getAmount().negate() : billRelationDTO.getAmount());
        arItem.setInfluencetax(needNegate ? billRelationDTO.getTax().negate() : billRelationDTO.getTax());
        BigDecimal amountIncludeTax = billRelationDTO.getAmount().add(billRelationDTO.getTax());
        BigDecimal fromTaxAmount = billRelationDTO.getFromTaxAmount();
        BigDecimal fromTax = billRelationDTO.getFromTax();
        BigDecimal fromAmount = billRelationDTO.getFromAmount();
        arItem.setInfluenceAmountIncludeTax(needNegate ? amountIncludeTax.negate() : amountIncludeTax);
        arItem.setInfluenceFromTax(needNegate ? fromTax.negate() : fromTax);
        arItem.setInfluenceFromAmount(needNegate ? fromAmount.negate() : fromAmount);
        arItem.setInfluenceFromTaxAmount(needNegate ? fromTaxAmount.negate() : fromTaxAmount);
    }

    /**
     * 通过发票实体获取对应的关联关系
     *
     * @param invoice 发票实体
     * @return 查到的关系
     */
    public List<ArBillRelationExtensionDTO> queryInvoiceItemRelation(DynamicObject invoice, CallBackProcessDto process) {
        // The relation source depends on the invoice kind. A negative all-electronic or e-paper
        // invoice uses its red confirmation's relations, an ordinary or non-negative special
        // invoice uses relations that target its own id, and a negative special invoice uses its
        // red info's relations. An empty result returns an empty list and leaves processDto
        // unchanged.
        ArrayList<ArBillRelationExtensionDTO> relationResult = new ArrayList<>();
        DynamicObject[] array = null;
        if (isRedConfirmInvoice(invoice)) {
            DynamicObject redConfirm = RelationHelper.getRedConfirmByInvoice(invoice);
            if (null != redConfirm) {
                array = getRelationsByTBillId(redConfirm.getPkValue());
            }
        } else if (isNotNegativeSpecialInvoice(invoice)) {
            array = BusinessDataServiceHelper.load("sim_bill_inv_relation", SIM_BILL_RELATION_FIELDS, new QFilter("tbillid", "=", invoice.getPkValue()).toArray());
        } else {
            DynamicObject redInfoByInvoice = RelationHelper.getRedInfoByInvoice(invoice);
            if (null != redInfoByInvoice) {
                array = getRelationsByTBillId(redInfoByInvoice.getPkValue());
            }
        }
        if (null == array || array.length == 0) {
            return relationResult;
        }
        HashMap<Long, ArBillRelationExtensionDTO> oriItemPkRelation = new HashMap<>();
        HashSet<Object> sbillPks = new HashSet<>();
        HashMap<String, DynamicObject> relationMap = new HashMap<>();
        // Duplicate relation rows for one source and target detail pair are summed first, so the
        // later steps see one row per pair.
        dealRelationArray(array,sbillPks,relationMap);
        array = relationMap.values().toArray(new DynamicObject[0]);
        // 这里单考虑了明细条数较少时的应收单，如果明细条数过多，则需要将查所有明细的实体改为查询指定明细的，此处不做改动
        boolean isPushRelate = "-1".equalsIgnoreCase(array[0].getString("pushtype"));
        QFilter filter = new QFilter("id", "in", sbillPks.toArray(new Object[0]));
        DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_original_bill", true), filter.toArray());
        // 末级关联，发票bill_relation里不存在的自动根据业务数据生成归集的发票关系的model
        if (isPushRelate) {
            return createRelationFromBill(array, bills, process);
        }
        // Currency and amount precision come from the first original bill only; with no bills the
        // flag stays false and the precision is not set.
        boolean isFrom = false;
        if (bills.length > 0) {
            DynamicObject currency = bills[0].getDynamicObject("fromcurr");
            // 判断是否是外币
            if (CurrencyHelper.isFrom(currency)) {
                isFrom = true;
            }
            int amtPrecision = currency.getInt("amtprecision");
            // 记录金额精度
            process.setAmtValue(amtPrecision);
        }
        process.setFrom(isFrom);
        // The item map, discount sets and discount pairings must be on processDto before addDto
        // runs, since addDto looks up each source row there.
        fillInfoFromRelationDto(bills, process);
        for (DynamicObject object : array) {
            addDto(relationResult, oriItemPkRelation, object, process);
        }
        LOGGER.info("发票管理的开票申请单明细：" + JSONObject.toJSONString(oriItemPkRelation.keySet()));
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        // Discount rows are read from the passed invoice's own items; without any, the relations
        // are returned one per merged row.
        ArrayList<Long> deductionPks = queryInvoiceDeductionPks(items);
        // 如果蓝票明细亦或是原蓝票明细没有折扣行，则直接返回发票的关联关系
        if (deductionPks.size() == 0) {
            return relationResult;
        } else {
            // changedRelation starts with the relations on non-discount rows. Each relation on a
            // discount row is then moved to the row it discounts, and the deducated values come
            // from the DTO addDto last stored for that discount detail.
            ArrayList<ArBillRelationExtensionDTO> changedRelation = new ArrayList<>();
            // 原蓝票存在折扣行信息
            // 保留原蓝票非折扣明细所对应的关系
            addBlueRelation(relationResult, changedRelation, deductionPks, process);
            HashSet<Object> billZkSet = process.getBillZkSet();
            for (ArBillRelationExtensionDTO relationDto : relationResult) {
                if (billZkSet.contains(relationDto.getsDetailId())) {
                    Long originalPk = relationDto.getsBillId();
                    Long originalDetailPk = relationDto.getsDetailId();
                    HashMap<Object, Object> zkRelationMap = process.getBillZkRelation();
                    Long deducatedPk = (Long) zkRelationMap.get(originalDetailPk);
                    ArBillRelationExtensionDTO deducatedRelationDto = new ArBillRelationExtensionDTO();
                    deducatedRelationDto.setsBillId(originalPk);
                    deducatedRelationDto.setsDetailId(deducatedPk);
                    deducatedRelationDto.setTax(relationDto.getTax());
                    deducatedRelationDto.setAmount(relationDto.getAmount());
                    deducatedRelationDto.setNum(relationDto.getNum());
                    deducatedRelationDto.setFromAmount(relationDto.getFromAmount());
                    deducatedRelationDto.setFromTax(relationDto.getFromTax());
                    deducatedRelationDto.setFromTaxAmount(relationDto.getFromTaxAmount());
                    ArBillRelationExtensionDTO deducationRelationDto = oriItemPkRelation.get(originalDetailPk);
                    deducatedRelationDto.setDeducatedRow(Boolean.TRUE);
                    deducatedRelationDto.setDeducatedAmount(deducationRelationDto.getAmount());
                    deducatedRelationDto.setDeducatedTax(deducationRelationDto.getTax());
                    deducatedRelationDto.setDeducatedFromAmt(deducationRelationDto.getFromAmount());
                    deducatedRelationDto.setDeducatedFromTax(deducationRelationDto.getFromTax());
                    deducatedRelationDto.setDeducatedFromTaxAmt(deducationRelationDto.getFromTaxAmount());
                    changedRelation.add(deducatedRelationDto);
                }
            }
            // Relations landing on the same source detail are summed, e.g. goods row 7 with amount
            // 100.00 and tax 13.00 plus its discount with -10.00 and -1.30 give one relation for
            // row 7 with 90.00 and 11.70; the returned order is the map's order.
            HashMap<Long,ArBillRelationExtensionDTO> sDetailIdRelationMap = new HashMap<>();
            for (ArBillRelationExtensionDTO dto : changedRelation){
                if (sDetailIdRelationMap.containsKey(dto.getsDetailId())){
                    ArBillRelationExtensionDTO oriDto = sDetailIdRelationMap.get(dto.getsDetailId());
                    oriDto.setNum(oriDto.getNum().add(dto.getNum()));
                    oriDto.setAmount(oriDto.getAmount().add(dto.getAmount()));
                    oriDto.setTax(oriDto.getTax().add(dto.getTax()));
                    oriDto.setDeducatedFromTax(oriDto.getDeducatedFromTax().add(dto.getDeducatedFromTax()));
                    oriDto.setDeducatedFromTaxAmt(oriDto.getDeducatedFromTaxAmt().add(dto.getDeducatedFromTaxAmt()));
                    oriDto.setDeducatedFromAmt(oriDto.getDeducatedFromAmt().add(dto.getDeducatedFromAmt()));
                    oriDto.setFromTaxAmount(oriDto.getFromTaxAmount().add(dto.getFromTaxAmount()));
                    oriDto.setFromTax(oriDto.getFromTax().add(dto.getFromTax()));
                    oriDto.setFromAmount(oriDto.getFromAmount().add(dto.getFromAmount()));
                }else {
                    sDetailIdRelationMap.put(dto.getsDetailId(),dto);
                }
            }
            return new ArrayList<>(sDetailIdRelationMap.values());
        }
    }

    /**
     * 判断发票是否为全电或电子纸质的负数发票
     *
     * @param invoice 发票实体
     */
    private boolean isRedConfirmInvoice(DynamicObject invoice) {
        // Both conditions must hold: an all-electronic type or e-paper flag, and a total below
        // zero; a zero total returns false.
        String invoiceType = invoice.getString("invoicetype");
        String isElePaper = invoice.getString("iselepaper");
        BigDecimal totalAmount = invoice.getBigDecimal("totalamount");
        // 红字确认单发票
        return (InvoiceUtils.isAllEInvoice(invoiceType) || AllEleAuthHelper.isElePaper(isElePaper))
                && BigDecimal.ZERO.compareTo(totalAmount) > 0;
    }

    /**
     * 依据末端发票的关系直接归集业务实体对应的字段
     */
    private ArrayList<ArBillRelationExtensionDTO> createRelationFromBill(DynamicObject[] array, DynamicObject[] bills, CallBackProcessDto process) {
        // Builds one relation per non-discount row of every original bill, from the bill rows' own
        // amounts. Each relation's target bill id is taken from the first relation row's id. Only
        // the bill map is cached here; item map and discount sets stay unset in this mode.
        ArrayList<ArBillRelationExtensionDTO> relations = new ArrayList<>();
        // 调用前已保证关系不为空
        DynamicObject relationObj = array[0];
        DynamicObject fromCurr = bills[0].getDynamicObject("fromcurr");
        boolean isFrom = CurrencyHelper.isFrom(fromCurr);
        process.setFrom(isFrom);
        int amtPrecision = fromCurr.getInt("amtprecision");
        process.setAmtValue(amtPrecision);
        HashMap<Object, DynamicObject> billPkMap = new HashMap<>();
        process.setBillPkMap(billPkMap);
        for (DynamicObject bill : bills) {
            billPkMap.put(bill.getPkValue(), bill);
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            int size = items.size();
            for (int i = 0; i < size; i++) {
                DynamicObject currentRow = items.get(i);

                // 折扣行跳过
                if (VatInvoice.ItemRowType.DEDUCATING_ROW.equals(currentRow.getString("rowtype"))) {
                    continue;
                }
                ArBillRelationExtensionDTO dto = new ArBillRelationExtensionDTO();
                dto.settBillId(relationObj.getLong("id"));
                dto.setsBillId(bill.getLong("id"));
                dto.setsDetailId(currentRow.getLong("id"));
                dto.setNum(currentRow.getBigDecimal("num"));
                // When the row has a usable model number rate, the quantity is divided by it,
                // replacing the raw num set just above.
                setBeforeModelNumRate(currentRow.getBigDecimal("num"), dto, currentRow);
                relations.add(dto);
                // A discount row is folded into the row right before it; the last row and rows
                // followed by a normal row use their own values only.
                if (i + 1 < size) {
                    DynamicObject nextRow = items.get(i + 1);
                    // 当前行是正常行，
                    if (VatInvoice.ItemRowType.DEDUCATING_ROW.equals(nextRow.getString("rowtype"))) {
                        dealDeducateRowDto(isFrom, currentRow, dto, nextRow);
                    } else {
                        dealNormalRowDto(isFrom, currentRow, dto);
                    }
                } else {
                    // 当前行是正常行，
                    dealNormalRowDto(isFrom, currentRow, dto);
                }
            }
        }
        return relations;
    }

    /**
     * 处理存在折扣行的金额字段
     */
    private void dealDeducateRowDto(boolean isFrom, DynamicObject currentRow, ArBillRelationExtensionDTO dto, DynamicObject nextRow) {
        // Sums the current row and the discount row after it, e.g. amounts 100.00 and -10.00 give
        // 90.00. In local currency the from fields stay unset, and fillFromData fills them later.
        if (isFrom) {
            dto.setFromAmount(currentRow.getBigDecimal("fromamount").add(nextRow.getBigDecimal("fromamount")));
            dto.setFromTax(currentRow.getBigDecimal("fromtax").add(nextRow.getBigDecimal("fromtax")));
            dto.setFromTaxAmount(currentRow.getBigDecimal("fromtaxamount").add(nextRow.getBigDecimal("fromtaxamount")));
            dto.setAmount(currentRow.getBigDecimal("amount").add(nextRow.getBigDecimal("amount")));
            dto.setTax(currentRow.getBigDecimal("tax").add(nextRow.getBigDecimal("tax")));
        } else {
            dto.setAmount(currentRow.getBigDecimal("amount").add(nextRow.getBigDecimal("amount")));
            dto.setTax(currentRow.getBigDecimal("tax").add(nextRow.getBigDecimal("tax")));
        }
    }

    /**
     * 处理没有折扣行的金额字段
     */
    private void dealNormalRowDto(boolean isFrom, DynamicObject currentRow, ArBillRelationExtensionDTO dto) {
        // Copies one row's values; from fields are set only for foreign currency.
        if (isFrom) {
            dto.setFromAmount(currentRow.getBigDecimal("fromamount"));
            dto.setFromTax(currentRow.getBigDecimal("fromtax"));
            dto.setFromTaxAmount(currentRow.getBigDecimal("fromtaxamount"));
            dto.setAmount(currentRow.getBigDecimal("amount"));
            dto.setTax(currentRow.getBigDecimal("tax"));
        } else {
            dto.setAmount(currentRow.getBigDecimal("amount"));
            dto.setTax(currentRow.getBigDecimal("tax"));
        }
    }

    /**
     * 按源单明细与目标明细合并关系，累加数量、税额和金额
     */
    private void dealRelationArray(DynamicObject[] array, HashSet<Object> sbillPks, HashMap<String, DynamicObject> relationMap) {
        // Every sbillid is collected for the bill query, including those of merged duplicates.
        for (DynamicObject dynamicObject : array) {
            Object sbillId = dynamicObject.get("sbillid");
            sbillPks.add(sbillId);

            Object sDetailId = dynamicObject.get("sdetailid");
            Object tDetailId = dynamicObject.get("tdetailid");
            // The key joins source and target detail ids as text. Two rows for one pair, amounts
            // 60.00 and 40.00, become one row with 100.00; num and tax add the same way, on the
            // first loaded object.
            String relationKey = sDetailId + ""+ tDetailId ;
            if (relationMap.containsKey(relationKey)){
                DynamicObject oriRelation = relationMap.get(relationKey);
                oriRelation.set("num",dynamicObject.getBigDecimal("num").add(oriRelation.getBigDecimal("num")));
                oriRelation.set("tax",dynamicObject.getBigDecimal("tax").add(oriRelation.getBigDecimal("tax")));
                oriRelation.set("amount",dynamicObject.getBigDecimal("amount").add(oriRelation.getBigDecimal("amount")));
            }else {
                relationMap.put(relationKey,dynamicObject);
            }
        }
    }

    /**
     * 保留非折扣明细对应的关系
     */
    private void addBlueRelation(ArrayList<ArBillRelationExtensionDTO> relationResult, ArrayList<ArBillRelationExtensionDTO> changedRelation, ArrayList<Long> deductionPks, CallBackProcessDto process) {
        // Keeps, as the same DTO objects, every relation whose source detail is not a discount
        // row.
        HashSet<Object> billZkSet = process.getBillZkSet();
        for (ArBillRelationExtensionDTO dto : relationResult) {
            Long sDetailId = dto.getsDetailId();
            if (!billZkSet.contains(sDetailId)) {
                changedRelation.add(dto);
            }
        }
    }

    /**
     * 找到本次发票的折扣行明细
     */
    private ArrayList<Long> queryInvoiceDeductionPks(DynamicObjectCollection items) {
        // Collects the ids of invoice items whose rowtype is the discount row type; only the count
        // is checked by the caller.
        ArrayList<Long> deductionPks = new ArrayList<>();
        for (DynamicObject item : items) {
            if (VatInvoice.ItemRowType.DEDUCATING_ROW.equals(item.getString("rowtype"))) {
                deductionPks.add(item.getLong("id"));
            }
        }
        return deductionPks;
    }

    /**
     * 缓存原始单据及其明细，并记录折扣行与被折扣行的对应关系
     */
    public void fillInfoFromRelationDto(DynamicObject[] bills, CallBackProcessDto process) {
        // Caches every bill and every item by primary key, and pairs each discount row with the
        // row just before it, whatever that row's type. Rows [A, B discount, C] give discount set
        // {B}, discounted set {A} and pairings B to A and A to B. Row 0 is never treated as a
        // discount because it has no previous row.
        HashMap<Object, DynamicObject> billItemMap = new HashMap<>();
        HashMap<Object, DynamicObject> billPkMap = new HashMap<>();
        HashSet<Object> bzkSet = new HashSet<>();
        HashSet<Object> zkSet = new HashSet<>();
        HashMap<Object, Object> zkRelation = new HashMap<>();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            for (int i = 0; i < items.size(); i++) {
                DynamicObject item = items.get(i);
                billItemMap.put(item.getPkValue(), item);
                if (i == 0) {
                    continue;
                }
                if (VatInvoice.ItemRowType.DEDUCATING_ROW.equals(item.getString("rowtype"))) {
                    Object pkValue = items.get(i - 1).getPkValue();
                    Object currentPk = item.getPkValue();
                    zkSet.add(currentPk);
                    bzkSet.add(items.get(i - 1).getPkValue());
                    zkRelation.put(currentPk, pkValue);
                    zkRelation.put(pkValue, currentPk);
                }
            }
            billPkMap.put(bill.getPkValue(), bill);
        }
        process.setBillPkMap(billPkMap);
        process.setBillBzkSet(bzkSet);
        process.setBillItemPkMap(billItemMap);
        process.setBillZkSet(zkSet);
        process.setBillZkRelation(zkRelation);
    }

    /**
     * 将关系封装为dto，外币时按比例计算原币金额
     */
    public void addDto(ArrayList<ArBillRelationExtensionDTO> relationResult, HashMap<Long, ArBillRelationExtensionDTO> oriItemPkRelation, DynamicObject relation, CallBackProcessDto process) {
        ArBillRelationExtensionDTO dto = new ArBillRelationExtensionDTO();
        // Amount and tax are rounded half-up to 2 places and num to 8 places; the source row must
        // be in the item map, because the quantity step below reads it in every currency.
        BigDecimal amount = relation.getBigDecimal("amount").setScale(2, RoundingMode.HALF_UP);
        dto.setAmount(amount);
        BigDecimal tax = relation.getBigDecimal("tax").setScale(2, RoundingMode.HALF_UP);
        dto.setTax(tax);
        dto.setNum(relation.getBigDecimal("num").setScale(8,RoundingMode.HALF_UP));
        dto.setsBillId(relation.getLong("sbillid"));
        dto.setsDetailId(relation.getLong("sdetailid"));
        dto.settBillId(relation.getLong("tbillid"));
        dto.settDetailId(relation.getLong("tdetailid"));
        dto.setDeducatedRow(Boolean.FALSE);
        oriItemPkRelation.put(relation.getLong("sdetailid"), dto);
        // 计算外币
        long sBillItemPk = relation.getLong("sdetailid");
        Map<Object, DynamicObject> itemMap = process.getBillItemPkMap();
        DynamicObject item = itemMap.get(sBillItemPk);
        int amtValue = process.getAmtValue();
        // The row's foreign tax-included total is prorated by the share this relation takes of the
        // row's taxamount, and the foreign tax is the remainder, so from amount plus from tax
        // always equals from tax-included. For amount 100.00, tax 13.00, row taxamount 226 and
        // fromtaxamount 32.00 at precision 2: 113/226 × 32 = 16.00, 100/113 × 16.00 = 14.16, tax
        // 1.84. A zero row taxamount or a zero amount plus tax makes divide throw
        // ArithmeticException.
        if (process.getFrom()) {
            BigDecimal fromTaxAmount = item.getBigDecimal("fromtaxamount");
            BigDecimal itemtaxAmount = item.getBigDecimal("taxamount");
            BigDecimal influenceTaxAmount = amount.add(tax);
            BigDecimal influenceFromTaxAmt = influenceTaxAmount.divide(itemtaxAmount, 20, RoundingMode.HALF_UP).multiply(fromTaxAmount).setScale(amtValue, RoundingMode.HALF_UP);
            BigDecimal influenceFromAmt = amount.divide(influenceTaxAmount, 20, RoundingMode.HALF_UP).multiply(influenceFromTaxAmt).setScale(amtValue, RoundingMode.HALF_UP);
            BigDecimal influenceFromTax = influenceFromTaxAmt.subtract(influenceFromAmt);
            dto.setFromTaxAmount(influenceFromTaxAmt);
            dto.setFromTax(influenceFromTax);
            dto.setFromAmount(influenceFromAmt);
        }
        // Uses the unrounded relation num, so a usable rate replaces the num rounded just above.
        setBeforeModelNumRate(relation.getBigDecimal("num"), dto, item);
        LOGGER.info("beforeCalFrom:" + JSONObject.toJSONString(dto) + "afterCalFrom:" + JSONObject.toJSONString(dto));
        relationResult.add(dto);
    }

    private void setBeforeModelNumRate(BigDecimal relationNum, ArBillRelationExtensionDTO dto, DynamicObject item) {
        // When BigDecimalUtil.compareZero is true for the rate, the DTO keeps its num; otherwise
        // num is divided by the rate at 8 places half-up, e.g. 12 / 0.5 = 24.00000000.
        BigDecimal modelNumRate = item.getBigDecimal("modelnumrate");
        if (BigDecimalUtil.compareZero(modelNumRate)) {
            return;
        }
        dto.setNum(relationNum.divide(modelNumRate, 8, RoundingMode.HALF_UP));
    }

    /**
     * 判断发票是否不是负数的专用发票
     */
    public boolean isNotNegativeSpecialInvoice(DynamicObject invoice) {
        // True for every non-special invoice type, and for a special invoice whose invoiceamount
        // is zero or positive.
        return !InvoiceUtils.isSpecialInvoice(invoice.getString("invoicetype")) || invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) >= 0;
    }

    /**
     * 按目标单据ID查询关系
     */
    public DynamicObject[] getRelationsByTBillId(Object invoiceId) {
        // Loads every property of the relations whose tbillid equals the given id;
        // queryInvoiceItemRelation passes the red confirmation or red info primary key here.
        return BusinessDataServiceHelper.load(
                "sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"),
                new QFilter("tbillid", "=", invoiceId).toArray()
        );
    }

    /**
     * Same full-property relation load, matched on tbillno instead of tbillid.
     */
    public DynamicObject[] getRelationsByTBillNo(Object invoiceBillNo) {
        return BusinessDataServiceHelper.load(
                "sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"),
                new QFilter("tbillno", "=", invoiceBillNo).toArray()
        );
    }


}
