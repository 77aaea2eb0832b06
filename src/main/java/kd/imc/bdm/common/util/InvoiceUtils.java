/*
 * Classifies invoice type codes and loads invoice data. The two type tests compare a code against
 * fixed constants, so null or unknown codes give false. getInvoice loads sim_vatinvoice records by
 * seller tax number, invoice code and invoice number, with every header and entry property.
 * queryInvoiceRelateOriBill goes from an invoice id (tbillid) through sim_bill_inv_relation rows
 * to original bill ids (sbillid), then loads those sim_original_bill records.
 */
package kd.imc.bdm.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 发票工具
 */
public class InvoiceUtils {

    /** 数电专票 */
    private static final String ALL_E_SPECIAL = "081";
    /** 数电普票 */
    private static final String ALL_E_NORMAL = "082";
    /** 增值税专用发票 */
    private static final String SPECIAL = "004";
    /** 增值税电子专用发票 */
    private static final String E_SPECIAL = "028";

    /**
     * 是否数电（全电）发票
     */
    public static boolean isAllEInvoice(String invoiceType) {
        return ALL_E_SPECIAL.equals(invoiceType) || ALL_E_NORMAL.equals(invoiceType);
    }

    /**
     * 是否专用发票
     */
    public static boolean isSpecialInvoice(String invoiceType) {
        // Code 081 counts as both digital and special, so a digital special invoice passes both
        // tests.
        return SPECIAL.equals(invoiceType) || E_SPECIAL.equals(invoiceType) || ALL_E_SPECIAL.equals(invoiceType);
    }

    /**
     * 按销方税号、发票代码、发票号码查询发票（含分录的全部属性）
     */
    public static DynamicObject[] getInvoice(String salerTaxNo, Object invoiceCode, Object invoiceNo) {
        // All three conditions must match; an array is returned because more than one record can
        // match.
        QFilter filter = new QFilter("salertaxno", "=", salerTaxNo).and("invoicecode", "=", invoiceCode)
                .and("invoiceno", "=", invoiceNo);
        // Passing true adds the entry fields, so entries load along with the header.
        return BusinessDataServiceHelper.load("sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), filter.toArray());
    }

    /**
     * 通过开票关系（sim_bill_inv_relation）查询发票关联的原始单据，withEntry为true时同时取分录属性
     */
    public static DynamicObject[] queryInvoiceRelateOriBill(DynamicObject invoice, boolean withEntry) {
        // Only sbillid is read from the relation rows.
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "sbillid",
                new QFilter("tbillid", "=", invoice.getPkValue()).toArray());
        // The LinkedHashSet drops duplicate bill ids while keeping relation order; each id is
        // stored as a Long.
        Set<Object> billIds = new LinkedHashSet<>(relations.length);
        for (DynamicObject relation : relations) {
            billIds.add(relation.getLong("sbillid"));
        }
        // With no related bills, the second query is skipped and an empty array is returned.
        if (billIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return BusinessDataServiceHelper.load("sim_original_bill",
                PropertieUtil.getAllPropertiesSplitByComma("sim_original_bill", withEntry),
                new QFilter("id", "in", billIds.toArray()).toArray());
    }
}
