/*
 * Reads sim_bill_inv_relation rows and the red confirmation bills and red info tables tied to
 * invoices, and turns them into BillRelationDTO lists. Relations are found by target bill id
 * (tbillid) or, for red-match invoices, by the invoice's infocode stored in tbillno. countRelation
 * sums relations per original bill. getMatchInvRelation then replaces each summary's source id
 * with the upstream bill found through BOTP link-up nodes of sim_original_bill. The private
 * loadOne returns null for a blank key, so lookups by an empty infocode or invoiceno never reach
 * the database.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.dto.BillRelationDTO;
import kd.imc.bdm.common.dto.Relations;

/**
 * 开票关系查询
 * sim_bill_inv_relation：sbillid/sdetailid 为原始单据(sim_original_bill)及其明细，
 * tbillid/tdetailid/tbillno 为发票或红字确认单/红字信息表的主键、明细与编号，amount/tax/num 为关联的金额、税额、数量。
 * 红字确认单 sim_red_confirm_bill：invoiceno 为开出的红票号码；红字信息表 sim_red_info：infocode 等于红票的 infocode。
 * 红冲匹配：负数单据与红字确认单/红字信息表的关系（tbillno 为其编号，即红票的 infocode）。
 * 退税退货证明：购方下载的红字信息表，systemsource 为系统来源，明细 items 的 sbillid/sdetailid 为业务单据及明细，
 * amount/tax/num 为其（已为负数的）金额、税额、数量。
 */
public class RelationHelper {

    /**
     * Relation entity read by every relation query in this class.
     */
    private static final String RELATION = "sim_bill_inv_relation";

    /**
     * Columns loaded for each relation row. countRelation reads sbillid, amount, tax and num from
     * them.
     */
    private static final String RELATION_FIELDS = "id,sbillid,sdetailid,tbillid,tdetailid,tbillno,amount,tax,num,pushtype";

    /**
     * 发票的开票关系
     */
    public static DynamicObject[] getRelationByInvoice(DynamicObject invoice) {
        return getRelationByTBillId(invoice.getPkValue());
    }

    /**
     * 是否红票
     */
    public static boolean isRedInvoice(DynamicObject invoice) {
        // Calling equals on the constant means a null issuetype yields false rather than an
        // exception.
        return IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"));
    }

    /**
     * 红票是否由红冲匹配开具：存在以其红字确认单/信息表编号为目标的关系
     */
    public static boolean isInvoiceFromRedMatchBill(DynamicObject invoice) {
        String infoCode = invoice.getString("infocode");
        // The blank check short-circuits, so an invoice without an infocode counts as not
        // red-matched without any query.
        return StringUtils.isNotBlank(infoCode)
                && QueryServiceHelper.exists(RELATION, new QFilter("tbillno", "=", infoCode).toArray());
    }

    /**
     * 红冲匹配关系的目标单据（红字确认单/红字信息表）主键
     */
    public static Long getRedTBillId(DynamicObject invoice) {
        DynamicObject relation = loadOne(RELATION, "tbillid", "tbillno", invoice.getString("infocode"));
        // Null when the infocode is blank or no relation has it as tbillno.
        return relation == null ? null : relation.getLong("tbillid");
    }

    /**
     * 红冲匹配的开票关系（按原始单据汇总），源单id取原始单据BOTP上游的业务单据
     */
    public static List<BillRelationDTO> getMatchInvRelation(Long tBillPk) {
        // Not reversed, so amounts keep their stored sign. The key set holds sbillid values, which
        // are then passed as sim_original_bill ids.
        Relations relations = countRelation(getRelationByTBillId(tBillPk), false);
        List<BFRowLinkUpNode> nodes = BFTrackerServiceHelper.loadLinkUpNodes("sim_original_bill",
                relations.gettBillPks().toArray(new Long[0]), null);
        // Every DTO whose tBillId equals the node's bill id gets that node's source bill id. If a
        // node has several source rows, the last one iterated overwrites the earlier ones.
        for (BFRowLinkUpNode node : nodes) {
            for (BFRowId sRowId : node.getSNodes().keySet()) {
                for (BillRelationDTO dto : relations.getRelationDTOS()) {
                    if (node.getRowId().getBillId().equals(dto.gettBillId())) {
                        dto.setsBillId(sRowId.getBillId());
                    }
                }
            }
        }
        // DTOs with no matching link-up node come back without sBillId being set by this method.
        return relations.getRelationDTOS();
    }

    /**
     * 红票对应原蓝票的开票关系
     */
    public static DynamicObject[] getOriBlueInvoiceRelation(DynamicObject invoice) {
        QFilter filter = new QFilter("invoiceno", "=", invoice.getString("originalinvoiceno"));
        String oriInvoiceCode = invoice.getString("originalinvoicecode");
        if (StringUtils.isNotBlank(oriInvoiceCode)) {
            // The code is added only when present, so an original invoice with a blank code is
            // matched on the number alone.
            filter.and("invoicecode", "=", oriInvoiceCode);
        }
        DynamicObject blueInvoice = QueryServiceHelper.queryOne("sim_vatinvoice", "id", filter.toArray());
        // When no blue invoice is found, the result is an empty array rather than null.
        return blueInvoice == null ? new DynamicObject[0] : getRelationByTBillId(blueInvoice.getLong("id"));
    }

    /**
     * 退税退货证明（购方下载的红字信息表）明细上的开票关系
     */
    public static List<BillRelationDTO> getRelationFromTuiShuiTuiHuoZhengMing(DynamicObject invoice) {
        List<BillRelationDTO> result = new ArrayList<>();
        DynamicObject redInfo = getRedInfoByInvoice(invoice);
        if (redInfo == null) {
            // Having no red info table, including when the infocode is blank, gives an empty list.
            return result;
        }
        for (DynamicObject item : redInfo.getDynamicObjectCollection("items")) {
            BillRelationDTO dto = new BillRelationDTO();
            dto.setsBillId(item.getLong("sbillid"));
            dto.setsDetailId(item.getLong("sdetailid"));
            // The target ids point at the red info table header and its item row, not at an
            // invoice.
            dto.settBillId(redInfo.getLong("id"));
            dto.settDetailId(item.getLong("id"));
            dto.setAmount(item.getBigDecimal("amount"));
            dto.setTax(item.getBigDecimal("tax"));
            dto.setNum(item.getBigDecimal("num"));
            result.add(dto);
        }
        return result;
    }

    /**
     * 退税退货证明（购方下载的红字信息表）上的系统来源
     */
    public static String getSystemSourceFromBuyerDownloadRedInfo(DynamicObject invoice) {
        DynamicObject redInfo = getRedInfoByInvoice(invoice);
        return redInfo == null ? null : redInfo.getString("systemsource");
    }

    /**
     * 按原始单据汇总关系的金额、税额、数量（每张原始单据一条关系），需冲销时取负数
     */
    public static Relations countRelation(DynamicObject[] relations, boolean isReverse) {
        // isReverse flips every summed value. Example: rows for sbillid 7 with amounts 100 and 50
        // give 150, or -150 when reversed.
        BigDecimal sign = isReverse ? BigDecimal.ONE.negate() : BigDecimal.ONE;
        Map<Long, BillRelationDTO> billRelations = new LinkedHashMap<>();
        for (DynamicObject relation : relations) {
            // Rows are grouped by sbillid. The DTO's tBillId holds that original-bill id, which
            // matches the keys later used in getMatchInvRelation.
            Long billPk = relation.getLong("sbillid");
            BillRelationDTO dto = billRelations.get(billPk);
            if (dto == null) {
                dto = new BillRelationDTO();
                dto.settBillId(billPk);
                billRelations.put(billPk, dto);
            }
            // Adds to the DTO's running totals, so the sum starts from whatever a fresh
            // BillRelationDTO holds.
            dto.setAmount(dto.getAmount().add(relation.getBigDecimal("amount").multiply(sign)));
            dto.setTax(dto.getTax().add(relation.getBigDecimal("tax").multiply(sign)));
            dto.setNum(dto.getNum().add(relation.getBigDecimal("num").multiply(sign)));
        }
        Relations result = new Relations();
        // LinkedHashMap keeps first-seen order, so the DTO list and the key set follow row arrival
        // order. An empty input gives an empty list and an empty set.
        result.setRelationDTOS(new ArrayList<>(billRelations.values()));
        result.settBillPks(billRelations.keySet());
        return result;
    }

    /**
     * 发票对应的红字确认单
     */
    public static DynamicObject getRedConfirmByInvoice(DynamicObject invoice) {
        // Matches on the invoice's invoiceno. A blank invoiceno returns null through loadOne.
        return loadOne("sim_red_confirm_bill", "", "invoiceno", invoice.getString("invoiceno"));
    }

    /**
     * 发票对应的红字信息表
     */
    public static DynamicObject getRedInfoByInvoice(DynamicObject invoice) {
        // Matches sim_red_info.infocode against the invoice's own infocode.
        return loadOne("sim_red_info", "", "infocode", invoice.getString("infocode"));
    }

    private static DynamicObject[] getRelationByTBillId(Object tBillId) {
        // Takes Object so that either a pk value or a Long id can be passed.
        return BusinessDataServiceHelper.load(RELATION, RELATION_FIELDS, new QFilter("tbillid", "=", tBillId).toArray());
    }

    private static DynamicObject loadOne(String entity, String fields, String property, String value) {
        // A blank key returns null before any query is made.
        if (StringUtils.isBlank(value)) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(entity, fields, new QFilter(property, "=", value).toArray());
    }
}
