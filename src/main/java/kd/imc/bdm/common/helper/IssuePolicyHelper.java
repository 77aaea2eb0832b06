/*
 * Checks an invoice against the business-control record linked to it, then records how much of its
 * issuing quota the invoice uses. makeIssuePolicy is the main path. It reloads the control and
 * sorts its channel entries, then checks the business type (single amount, time window, tax codes)
 * and the channels the invoice needs. Next it checks the day, month and role limits and applies
 * the channel policy, and only then writes a quota log. The bdm_issue_policy_log records are the
 * shared state: getDayUse and getMonthUse sum their useamount, deleteUseAmountLog removes them to
 * release quota, and updateLogIssueSuccess marks them as issued. setBizControl attaches a control
 * to a bill, and getBizControlVo reports the remaining quota.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.issuepolicy.IssueChannelTypeEnum;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.BizControlVo;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;

import org.apache.commons.collections.CollectionUtils;

public class IssuePolicyHelper {

    private static final Log LOG = LogFactory.getLog(IssuePolicyHelper.class);

    /**
     * Resolves a business type number to its bdm_issue_biz_type id, then finds the bdm_biz_control
     * row for that type and organization. It throws MsgException if either lookup finds nothing,
     * so a non-null primary key is always returned.
     */
    private static Object getIssueBizControl(String number, Long orgId){
        QFilter qFilter = new QFilter("number", "=", number);
        DynamicObject biztype = BusinessDataServiceHelper.loadSingle("bdm_issue_biz_type", "id", qFilter.toArray());
        if (biztype == null){
            throw new MsgException(ResManager.loadKDString("开票业务类型不存在", "IssuePolicyHelper_7","imc-bdm-common", new Object[0]));
        }
        QFilter qFilter2 = new QFilter("issuebiztype", "=", biztype.getPkValue());
        qFilter2.and("org","=", orgId);
        DynamicObject bizControl = BusinessDataServiceHelper.loadSingle("bdm_biz_control", "id", qFilter2.toArray());
        if (bizControl == null){
            throw new MsgException(ResManager.loadKDString("该组织不存在企业开票业务管控", "IssuePolicyHelper_8", "imc-bdm-common", new Object[0]));
        }
        return bizControl.getPkValue();
    }

    /**
     * 生成开票额度日志,校验开票额度
     * @param invoice
     */
    public static void makeIssuePolicy(DynamicObject invoice) {

        // An invoice with no linked control is not checked at all and gets no log.
        if (invoice.get("bizcontroltype") == null){
            return;
        }

        // The control is reloaded by primary key so that its channel entries, limits, role limits
        // and policy can be read.
        DynamicObject issueBizControlDO = BusinessDataServiceHelper.loadSingle(invoice.getDynamicObject("bizcontroltype").getPkValue(), "bdm_biz_control");
        if (issueBizControlDO == null) {
            return;
        }

        DynamicObjectCollection channelList = issueBizControlDO.getDynamicObjectCollection("entrychannel");
        //根据开票渠道校验，可能大于一个渠道，依次命中下面三类业务合理性
        //乐企渠道，如果支持乐企渠道，则需要有校验
        boolean hasLQ = false;
        //RPA渠道，如果支持rpa渠道，则需要获取到对应开票信息
        boolean hasRPA = false;
        //盘渠道
        boolean hasPAN = false;
        // When channelenable is true, every channel-configuration check below is bypassed.
        boolean allChannelEnable = issueBizControlDO.getBoolean("channelenable");
        ArrayList<String> devList = new ArrayList<>();
        JSONArray accountList = new JSONArray();
        // Each entry only sets flags or collects data. RPA entries add account/drawer pairs that
        // doChannelPolicy later matches or caches. PAN entries add device numbers for the device
        // check. Entries of any other type are ignored.
        for (DynamicObject channel : channelList) {
            if (IssueChannelTypeEnum.LQ.getCode().equals(channel.getString("channeltype"))){
                hasLQ = true;
            }else if (IssueChannelTypeEnum.RPA.getCode().equals(channel.getString("channeltype"))){
                hasRPA = true;
                HashMap<String, String> hashMap = new HashMap<>(4);
                hashMap.put("account", channel.getString("account"));
                hashMap.put("drawer", channel.getString("drawer"));
                accountList.add(hashMap);
            }else if (IssueChannelTypeEnum.PAN.getCode().equals(channel.getString("channeltype"))){
                hasPAN = true;
                devList.add(channel.getString("devno"));
            }
        }

        // Business-type checks run before the channel and quota checks, so an amount, time or
        // tax-code failure is reported first.
        checkIssueBizType(issueBizControlDO, invoice);

        //全电发票或电子纸质发票校验乐企、RPA通道，其他发票校验税控盘设备
        boolean isAllE = true;
        // Invoices that are neither all-electronic nor electronic-paper need a tax-control device.
        // The hasPAN check comes first so that a missing PAN channel gets its own message before
        // the device lookup, which would also fail because devList is then empty. Example: devices
        // A and B are configured and jqbh is C, so IssuePolicyHelper_3 is thrown.
        if (!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) && !AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))){
            isAllE = false;
            if (!hasPAN && !allChannelEnable){
                throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("企业开票业务管控，税控通道未配置", "IssuePolicyHelper_2", "imc-bdm-common", new Object[0]));
            }
            if (!devList.contains(invoice.getString("jqbh")) && !allChannelEnable){
                throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("企业开票业务管控，税控通道未配置该税盘设备", "IssuePolicyHelper_3", "imc-bdm-common", new Object[0]));
            }
        }else {
            //未启用全部通道时，校验乐企和RPA通道是否配置
            if (!allChannelEnable){
                // The LQ channel is required only when the seller tax number uses the LQ channel,
                // but the RPA channel is always required here.
                if (EnterpriseHelper.isLqptChannel(invoice.getString("salertaxno")) && !hasLQ){
                    throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("企业开票业务管控，乐企通道未配置", "IssuePolicyHelper_0", "imc-bdm-common", new Object[0]));
                }
                if (!hasRPA){
                    throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("企业开票业务管控，RPA通道未配置", "IssuePolicyHelper_1", "imc-bdm-common", new Object[0]));
                }
            }
        }
        //当日、当月已用额度加上本次开票金额，已有额度日志的发票已计入已用额度
        boolean logged = QueryServiceHelper.exists("bdm_issue_policy_log", new QFilter("invoiceid", "=", invoice.getPkValue()).toArray());
        // Example: today's logs sum to 600. On the first run the invoice adds 200, giving 800. On
        // a re-run its 200 log is already in the sum of 800, so 0 is added and the total stays
        // 800.
        BigDecimal invoiceAmount = logged ? BigDecimal.ZERO : invoice.getBigDecimal("invoiceamount");
        BigDecimal dayUseAmount = getDayUse(issueBizControlDO).add(invoiceAmount);
        BigDecimal monthUseAmount = getMonthUse(issueBizControlDO).add(invoiceAmount);
        // Both limit checks pass when the use equals the limit exactly and fail only when it
        // exceeds the limit.
        checkDayLimit(issueBizControlDO.getBigDecimal("daylimt"), dayUseAmount);
        checkMonthLimit(issueBizControlDO.getBigDecimal("monthlimit"), monthUseAmount);
        // Role limits are checked against the same totals, which already include this invoice.
        checkRoleLimit(invoice,issueBizControlDO,dayUseAmount,monthUseAmount);
        // The channel policy runs only after every limit has passed, so an account is never set or
        // cached for an invoice that fails a limit.
        doChannelPolicy(issueBizControlDO, accountList, invoice, isAllE);
        // The log is written last. Any exception above leaves no log, so no quota is consumed.
        addIssueLimitLog(invoice, issueBizControlDO, logged);
    }

    /**
     * Policy rules are applied in entry order, and later rules can overwrite what earlier ones
     * did. For example, a 002 match sets the invoice account, and a following 003 still caches
     * every account. Rule 001 fails only as the last entry; earlier unmatched 001 rules simply
     * fall through.
     */
    private static void doChannelPolicy(DynamicObject issueBizControlDO, JSONArray accountList, DynamicObject invoice, boolean isAllE) {
        //只处理全电和数电发票
        if (!isAllE){
            return;
        }

        DynamicObject channelPolicy = issueBizControlDO.getDynamicObject("channelpolicy");
        if (channelPolicy == null){
            return;
        }
        // The policy is reloaded with its full entity type so that its item entries are readable.
        channelPolicy = BusinessDataServiceHelper.loadSingle(channelPolicy.getPkValue(), EntityMetadataCache.getDataEntityType("bdm_channel_policy"));
        DynamicObjectCollection dynamicObjectCollection = channelPolicy.getDynamicObjectCollection("item");
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
            DynamicObject dynamicObject = dynamicObjectCollection.get(i);
            // Rule numbers are compared as exact strings.
            if ("003".equals(dynamicObject.getString("rulenumber"))){
                //缓存所有RPA账号，供开票时选择
                goChannel003(accountList, invoice);
            }else if ("002".equals(dynamicObject.getString("rulenumber"))){
                //存在开票人的,自动选择对应的开票通道出票
                boolean isMatch = matchDrawer(accountList, invoice);
                //不存在，按003规则处理
                if (!isMatch){
                    goChannel003(accountList, invoice);
                }
            }else if ("001".equals(dynamicObject.getString("rulenumber"))){
                //实时校验，必须存在开票人
                boolean isMatch = matchDrawer(accountList, invoice);
                //不存在，且是最后一条策略，直接抛出异常
                if (!isMatch && i == dynamicObjectCollection.size() - 1){
                    throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("单据指定通道策略，开票人未匹配到对应账号", "IssuePolicyHelper_9", "imc-bdm-common", new Object[0]));
                }
            }
        }
    }

    /**
     * Every RPA pair is scanned without stopping, so when several pairs share the invoice's
     * drawer, the last one's account is the one left on the invoice.
     */
    private static boolean matchDrawer(JSONArray accountList, DynamicObject invoice) {
        boolean isMatch = false;
        for (Object o : accountList) {
            HashMap<String, String> hashMap = (HashMap<String, String>)o;
            if (invoice.getString("drawer").equals(hashMap.get("drawer"))){
                isMatch = true;
                invoice.set("account", hashMap.get("account"));
            }
        }
        return isMatch;
    }

    /**
     * Joins the accounts with a trailing comma; accounts a1 and a2 give "a1,a2,". The string is
     * cached under "accountList_" plus the order number, with 60 passed as the timeout. With no
     * RPA accounts, an empty string is cached.
     */
    private static void goChannel003(JSONArray accountList, DynamicObject invoice) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object o : accountList) {
            HashMap<String, String> hashMap = (HashMap<String, String>)o;
            stringBuilder.append(hashMap.get("account")).append(",");
        }
        CacheHelper.put("accountList_" + invoice.getString("orderno"), stringBuilder.toString(), 60);
    }


    /**
     * 添加开票额度日志
     *
     * @param invoice
     * @param issueBizControlDO
     * @param exists 该发票是否已有额度日志
     */
    private static void addIssueLimitLog(DynamicObject invoice, DynamicObject issueBizControlDO, boolean exists) {

        // 发票尚无id时不记录日志
        if (invoice.getLong("id") == 0) {
            return;
        }
        // An existing log is left untouched, which keeps each invoice counted at most once through
        // this path.
        if (!exists) {
            DynamicObject dynamicObject = newBizLog(invoice, issueBizControlDO);
            ImcSaveServiceHelper.save(dynamicObject);
        }
    }

    public static void updateUseAmountLog(DynamicObject invoiceDynamicObject) {
    }

    /**
     * Builds an unsaved log. issuestatus "0" marks it pending until updateLog sets "1". useamount
     * is the figure summed by getDayUse and getMonthUse. createtime is set to now, which decides
     * which day and month window counts the log.
     */
    private static DynamicObject newBizLog(DynamicObject invoice, DynamicObject issueBizControlDO) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bdm_issue_policy_log");
        dynamicObject.set("bizcontroltype", issueBizControlDO);
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("useamount", invoice.getBigDecimal("invoiceamount"));
        dynamicObject.set("invoiceid", invoice.getPkValue());
        dynamicObject.set("issuestatus", "0");
        dynamicObject.set("epname", invoice.getString("salername"));
        dynamicObject.set("taxno", invoice.getString("salertaxno"));
        dynamicObject.set("billno", invoice.getString("billno"));
        dynamicObject.set("orgid", invoice.get("orgid"));
        return dynamicObject;
    }


    /**
     * 删除开票额度日志
     *
     * @param invoiceDynamicObject
     */
    public static void deleteUseAmountLog(DynamicObject invoiceDynamicObject) {
        // Failures are only logged, so a failed release never reaches the caller.
        try {
            // Deletion is filtered by invoice id alone. Removing the logs drops their useamount
            // from the day and month sums, which frees the quota.
            if (invoiceDynamicObject.get("bizcontroltype") == null) {
                return;
            }
            QFilter qFilter = new QFilter("invoiceid", "=", invoiceDynamicObject.getPkValue());
            int deleteCount = DeleteServiceHelper.delete("bdm_issue_policy_log", qFilter.toArray());
            if (deleteCount > 0) {
                LOG.info(String.format(ResManager.loadKDString("释放授信额度成功:%s", "IssuePolicyHelper_10", "imc-bdm-common", new Object[0]), invoiceDynamicObject.get("invoiceno")));
            }
        } catch (Exception e) {
            LOG.error("IssuePolicyHelper updateUseAmountLog error", e);
        }
    }

    /**
     * 更新日志状态为开票成功并记录发票信息
     *
     * @param invoice
     */
    public static void updateLogIssueSuccess(DynamicObject invoice) {
        // When no log exists, for example because addIssueLimitLog skipped an invoice without an
        // id, a log is created here from the invoice's own control reference. That log counts
        // toward the quota from now on. Exceptions are logged and swallowed.
        if (invoice.get("bizcontroltype") == null) {
            return;
        }
        try {
            QFilter qFilter = new QFilter("invoiceid", "=", invoice.getPkValue());
            // Only the fields updateLog writes, plus id, are loaded for the update.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bdm_issue_policy_log",
                "id,invoicecode,invoiceno,issuetime,issuestatus,invoiceamount,usemonth"
                ,qFilter.toArray());
            if (dynamicObject == null) {
                DynamicObject logDO = newBizLog(invoice, invoice.getDynamicObject("bizcontroltype"));
                updateLog(invoice, logDO);
                ImcSaveServiceHelper.save(logDO);
            } else {
                updateLog(invoice, dynamicObject);
                ImcSaveServiceHelper.update(dynamicObject);
            }
        } catch (Exception e) {
            LOG.error("IssuePolicyHelper updateLogIssueSuccess error", e);
        }
    }

    /**
     * usemonth is the current year-month formatted "yyyy-MM", taken from the clock when this runs
     * rather than from issuetime.
     */
    private static void updateLog(DynamicObject invoice, DynamicObject log) {
        log.set("invoicecode", invoice.get("invoicecode"));
        log.set("invoiceno", invoice.get("invoiceno"));
        log.set("issuetime", invoice.get("issuetime"));
        log.set("issuestatus", "1");
        log.set("invoiceamount", invoice.get("invoiceamount"));
        log.set("usemonth", DateUtils.format(new Date(), "yyyy-MM"));
    }


    /**
     * Fails only when the use exceeds the limit. Example: a limit of 10000 with use 10000 passes,
     * while use 10000.01 throws with "10000.00" in the message.
     */
    private static void checkMonthLimit(BigDecimal monthLimit, BigDecimal monthUseAmount) {
        if (monthLimit.subtract(monthUseAmount).compareTo(BigDecimal.ZERO) < 0) {
            throw new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("企业开票业务管控，已超过当月授信额度限制%s元", "IssuePolicyHelper_11", "imc-bdm-common", new Object[0]), monthLimit.setScale(2, BigDecimal.ROUND_HALF_UP).toString()));
        }
    }

    /**
     * The window runs from midnight on the first day of the current month, in the system default
     * zone, up to now. All logs of this control in that window are summed, whatever their
     * issuestatus.
     */
    public static BigDecimal getMonthUse(DynamicObject issueBizControlDO) {
        LocalDate currentDate = LocalDate.now();
        LocalDate firstDayOfMonth = currentDate.withDayOfMonth(1);
        ZoneId zone = ZoneId.systemDefault();
        Instant instant = firstDayOfMonth.atStartOfDay().atZone(zone).toInstant();
        QFilter qFilter = new QFilter("bizcontroltype", "=", issueBizControlDO.getPkValue());
        qFilter.and("createtime", ">=", DateUtils.trunc(Date.from(instant)))
            .and("createtime", "<=", new Date());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bdm_issue_policy_log",
            PropertieUtil.getAllPropertiesSplitByComma("bdm_issue_policy_log"),
            qFilter.toArray());
        BigDecimal totalUseAmount = BigDecimal.ZERO;
        if (dynamicObjects.length > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                totalUseAmount = totalUseAmount.add(dynamicObject.getBigDecimal("useamount"));
            }
        }

        return totalUseAmount;
    }

    /**
     * The window is half-open: it starts at today's truncated date and ends before tomorrow's
     * truncated date, so every log created today counts once.
     */
    private static BigDecimal getDayUse(DynamicObject issueBizControlDO) {
        Date today = new Date();
        QFilter qFilter = new QFilter("bizcontroltype", "=", issueBizControlDO.getPkValue());
        qFilter.and("createtime", ">=", DateUtils.trunc(today))
            .and("createtime", "<", DateUtils.trunc(DateUtils.addDay(today, 1)));
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bdm_issue_policy_log",
            PropertieUtil.getAllPropertiesSplitByComma("bdm_issue_policy_log"),
            qFilter.toArray());
        BigDecimal totalUseAmount = BigDecimal.ZERO;
        if (dynamicObjects.length > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                totalUseAmount = totalUseAmount.add(dynamicObject.getBigDecimal("useamount"));
            }
        }
        return totalUseAmount;
    }

    /**
     * A missing limit is treated as zero. Example: a null limit with an amount of 0 passes, but an
     * amount of 0.01 throws with "0.00" in the message.
     */
    private static void checkSingleLimit(BigDecimal singleLimit, BigDecimal invoiceAmount) {
        if (singleLimit == null) {
            singleLimit = BigDecimal.ZERO;
        }
        if (singleLimit.subtract(invoiceAmount).compareTo(BigDecimal.ZERO) < 0) {
            throw new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("不含税金额超过开票业务类型单张限额%s元", "IssuePolicyHelper_13", "imc-bdm-common", new Object[0]), singleLimit.setScale(2, BigDecimal.ROUND_HALF_UP).toString()));
        }
    }

    /**
     * Same inclusive rule as the month check: use equal to the limit passes.
     */
    private static void checkDayLimit(BigDecimal dayLimit, BigDecimal dayUseAmount) {
        if (dayLimit.subtract(dayUseAmount).compareTo(BigDecimal.ZERO) < 0) {
            throw new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("企业开票业务管控，已超过每日授信额度限制%s元", "IssuePolicyHelper_12", "imc-bdm-common", new Object[0]), dayLimit.setScale(2, BigDecimal.ROUND_HALF_UP).toString()));
        }
    }

    /**
     * 根据通用角色设置额度限制校验
     * @param invoice
     * @param issueBizControlDO
     * @param dayUseAmount
     * @param monthUseAmount
     */
    private static void checkRoleLimit(DynamicObject invoice, DynamicObject issueBizControlDO,BigDecimal dayUseAmount, BigDecimal monthUseAmount) {
        // Role control applies only when role rows exist, an operator is set, and that operator
        // has at least one role matching a row. Otherwise the method returns with no check.
        DynamicObjectCollection roleLimits = issueBizControlDO.getDynamicObjectCollection("rolelimit");
        if (CollectionUtils.isEmpty(roleLimits)){
            // 未配置角色授信额度限制，不管控
            LOG.info("未配置角色授信额度限制，不管控");
            return;
        }
        // A value of 0 is treated as no operator.
        long invoicingOperator = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("invoicingoperator"));
        if (invoicingOperator == 0){
            //开票操作人为空，不管控
            LOG.info("开票操作人为空，不管控");
            return;
        }
        // Role ids come back as strings, so each row's role primary key is compared via toString.
        Set<String> roleIds = PermissionServiceHelper.getRolesByUser(invoicingOperator);
        if (CollectionUtils.isEmpty(roleIds)){
            // 用户关联通用角色为空，不管控
            LOG.info("用户关联通用角色为空，不管控");
            return;
        }
        // Null rows are skipped, and only rows whose role belongs to the operator are kept, in
        // their entry order.
        List<DynamicObject> roleLimitList = roleLimits.stream()
                .filter(role -> role != null && roleIds.contains(role.getDynamicObject("role").getPkValue().toString()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(roleLimitList)){
            return;
        }

        // The first matching row seeds the limits. Each of the three limits is then chosen
        // independently, so the result can mix rows. Example: rows (100, 500, 2000) and (200, 300,
        // 3000) for single, day and month give 200, 500, 3000 under rule "1", and 100, 300, 2000
        // otherwise.
        DynamicObject roleLimit = roleLimitList.get(0);
        BigDecimal singleLimit = roleLimit.getBigDecimal("singleinvoicelimit");
        BigDecimal dayLimit = roleLimit.getBigDecimal("dayinvoicelimit");
        BigDecimal monthLimit = roleLimit.getBigDecimal("monthinvoicelimit");

        // 1-取限额最高，其他-取限额最低
        String roleLimitRule = issueBizControlDO.getString("rolelimitrule");
        if ("1".equals(roleLimitRule)){
            for (int i = 1; i < roleLimitList.size(); i++) {
                roleLimit = roleLimitList.get(i);
                if (roleLimit.getBigDecimal("singleinvoicelimit").compareTo(singleLimit) > 0){
                    singleLimit = roleLimit.getBigDecimal("singleinvoicelimit");
                }
                if (roleLimit.getBigDecimal("dayinvoicelimit").compareTo(dayLimit) > 0){
                    dayLimit = roleLimit.getBigDecimal("dayinvoicelimit");
                }
                if (roleLimit.getBigDecimal("monthinvoicelimit").compareTo(monthLimit) > 0){
                    monthLimit = roleLimit.getBigDecimal("monthinvoicelimit");
                }
            }
        }else {
            for (int i = 1; i < roleLimitList.size(); i++) {
                roleLimit = roleLimitList.get(i);
                if (roleLimit.getBigDecimal("singleinvoicelimit").compareTo(singleLimit) < 0){
                    singleLimit = roleLimit.getBigDecimal("singleinvoicelimit");
                }
                if (roleLimit.getBigDecimal("dayinvoicelimit").compareTo(dayLimit) < 0){
                    dayLimit = roleLimit.getBigDecimal("dayinvoicelimit");
                }
                if (roleLimit.getBigDecimal("monthinvoicelimit").compareTo(monthLimit) < 0){
                    monthLimit = roleLimit.getBigDecimal("monthinvoicelimit");
                }
            }
        }

        // The single limit is compared with this invoice's amount alone, while the day and month
        // limits are compared with totals that include it.
        checkSingleLimit(singleLimit,invoice.getBigDecimal("invoiceamount"));
        checkDayLimit(dayLimit,dayUseAmount);
        checkMonthLimit(monthLimit,monthUseAmount);

    }

    private static void checkIssueBizType(DynamicObject issueBizControlDO, DynamicObject invoice) {
        DynamicObject issueBizTypeDO = issueBizControlDO.getDynamicObject("issuebiztype");
        // The business type is reloaded with its full entity type to read its limit, time entries
        // and tax-code entries.
        issueBizTypeDO = BusinessDataServiceHelper.loadSingle(issueBizTypeDO.getPkValue(), EntityMetadataCache.getDataEntityType("bdm_issue_biz_type"));
        //校验发票金额
        checkSingleLimit(issueBizTypeDO.getBigDecimal("invoicelimit"), invoice.getBigDecimal("invoiceamount"));
        //校验开票时间段
        boolean issueTimeEnable = issueBizTypeDO.getBoolean("issuetimeallenable");
        if (!issueTimeEnable){
            DynamicObjectCollection timeItems = issueBizTypeDO.getDynamicObjectCollection("items");
            for (DynamicObject timeItem : timeItems){
                int startTime = timeItem.getInt("starttime");
                int endTime = timeItem.getInt("endtime");
                // Formatting the current time as HH:mm:ss and parsing it back gives the second of
                // the day with the date and milliseconds dropped.
                String format = new SimpleDateFormat("HH:mm:ss").format(new Date());
                int s = LocalTime.parse(format).toSecondOfDay();
                // Both bounds are exclusive. Example: a window of 32400 to 64800 rejects exactly
                // 32400 (09:00:00) unless another window covers it.
                if (s > startTime && s < endTime){
                    issueTimeEnable = true;
                }
            }
            if (!issueTimeEnable){
                throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("开票业务类型不在开票时间段内", "IssuePolicyHelper_14", "imc-bdm-common", new Object[0]));
            }
        }

        //校验开票商品类编码
        boolean taxCodeEnable = issueBizTypeDO.getBoolean("taxcodeenable");
        if (!taxCodeEnable){//未启用所有商品编码,逐个校验
            DynamicObjectCollection taxCodeItems = issueBizTypeDO.getDynamicObjectCollection("itemtaxcode");
            DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
            for (int i = 0; i < items.size() ; i++) {
                String goodsCode = items.get(i).getString("goodscode");
                // An empty tax-code list accepts every goods code. Otherwise a line passes only on
                // an exact string match, and the first failing line is reported with a 1-based row
                // number.
                boolean taxOk = taxCodeItems.isEmpty();
                for (DynamicObject taxCodeItem : taxCodeItems) {
                    String taxCode = taxCodeItem.getString("taxcode");
                    if (goodsCode.equals(taxCode)){
                        taxOk = true;
                        break;
                    }
                }
                if(!taxOk){
                    throw new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("开票业务类型，第%1$s行明细，税收分类编码%2$s未配置可用",
                        "IssuePolicyHelper_15", "imc-bdm-common", new Object[0]), i + 1, goodsCode));
                }
            }
        }
    }

    /**
     * A null value counts as zero.
     */
    public static boolean isZero(BigDecimal sourceBigDecimal) {
        if (sourceBigDecimal == null){
            return true;
        }
        return sourceBigDecimal.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Returns null when the invoice has no control. Remaining amounts are limit minus use rounded
     * to two places, and they go negative once use exceeds the limit.
     */
    public static BizControlVo getBizControlVo(DynamicObject invoice) {
        if (invoice.get("bizcontroltype") == null){
            return null;
        }
        BizControlVo bizControlVo = new BizControlVo();
        DynamicObject issueBizControlDO = BusinessDataServiceHelper.loadSingle(
            invoice.getDynamicObject("bizcontroltype").getPkValue(),
            "bdm_biz_control");

        // The control's own number is reported as issueBizType, and the linked business type's
        // number as bizType.
        DynamicObject issueBizTypeDO = issueBizControlDO.getDynamicObject("issuebiztype");
        BigDecimal monthLimit = issueBizControlDO.getBigDecimal("monthlimit");
        BigDecimal monthUse = getMonthUse(issueBizControlDO);
        BigDecimal monthWarningLimit = issueBizControlDO.getBigDecimal("warninglimit");

        BigDecimal dayLimit = issueBizControlDO.getBigDecimal("daylimt");
        BigDecimal dayUse = getDayUse(issueBizControlDO);

        bizControlVo.setMonthSurplusLimit(monthLimit.subtract(monthUse).setScale(2, RoundingMode.HALF_UP));
        bizControlVo.setDaySurplusLimit(dayLimit.subtract(dayUse).setScale(2, RoundingMode.HALF_UP));
        bizControlVo.setIssueBizType(issueBizControlDO.getString("number"));
        bizControlVo.setBizType(issueBizTypeDO.getString("number"));

        boolean isWarning = false;
        // The warning is on when the monthly remainder is at or below warninglimit. Example: limit
        // 10000, used 9200 and warning 1000 give a remainder of 800.00, so the warning is on.
        if (bizControlVo.getMonthSurplusLimit().subtract(monthWarningLimit).compareTo(BigDecimal.ZERO) <= 0){
            isWarning = true;
        }
        bizControlVo.setWarning(isWarning);

        return bizControlVo;
    }

    /**
     * A blank type falls back to "0001", and a failed lookup is then swallowed, leaving the id
     * null. A failure for an explicit type is rethrown. Only MsgException is caught.
     */
    public static void setBizControl(String issueBizType, DynamicObject dynamicBill) {
        boolean isThrowError = true;
        if (StringUtils.isEmpty(issueBizType)){
            issueBizType = "0001";
            isThrowError = false;
        }
        Object bizControlId = null;
        try {
            bizControlId = getIssueBizControl(issueBizType,
                DynamicObjectUtil.getDynamicObjectLongValue(dynamicBill.get("orgid")));
        }catch (MsgException e){
            if (isThrowError)
                throw e;
        }
        // A null id clears the reference, and makeIssuePolicy then skips every check for that
        // bill.
        dynamicBill.set("bizcontroltype", bizControlId);
    }
}
