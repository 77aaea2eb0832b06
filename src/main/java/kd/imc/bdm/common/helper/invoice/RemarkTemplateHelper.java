/*
 * Builds invoice remark text from format templates, and every method is static with no shared
 * state. generateRemark(DynamicObject) chooses by entity name and infocode: it returns empty,
 * delegates to generateRedInfoRemark, or reads the remark, issue type, taxed type, amounts and
 * original code and number and passes them to the field-level overload. That overload puts the
 * text from getRedRemarkTemplate before the entered remark, joined by the platform line separator.
 */
package kd.imc.bdm.common.helper.invoice;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.util.InvoiceUtils;

public class RemarkTemplateHelper {

    /**
     * 对应正数发票代码:代码号码:号码
     */
    public static final String RED_INVOICE_REMARK_TEMPLATE = "对应正数发票代码:%1$s号码:%2$s ";
    /**
     * 差额征税冲红备注:差额征税：差额。对应正数发票代码:原发票代码号码:原发票号码
     */
    public static final String DEDUCTION_RED_INVOICE_REMARK_TEMPLATE = "差额征税：%1$s。对应正数发票代码:%2$s号码:%3$s ";

    /**
     * The deduction passed here by getRedRemarkTemplate is rounded to two decimals with HALF_UP,
     * for example 12.345 becomes 12.35.
     */
    public static final String DEDUCTION_INVOICE_REMARK_TEMPLATE = "差额征税：%s。";

    public static final String ALL_DEDUCTION_INVOICE_REMARK_TEMPLATE = "扣除额：%s。";

    /**
     * 开具红字增值税专用发票信息表编号
     */
    public static final String RED_INFO_REMARK_TEMPLATE = "开具红字增值税专用发票信息表编号";

    /**
     * 0 蓝票 1 红票
     */
    public static final String BLUE = "0";
    public static final String RED = "1";

    /**
     * 被红冲蓝字数电票号码：%1$s  红字发票信息确认单编号：%2$s
     */
    public static final String RED_ALL_ELE_REMARK_TEMPLATE = "被红冲蓝字数电票号码：%1$s  红字发票信息确认单编号：%2$s";

    /**
     * 差额征税冲红备注:差额征税：差额。对应正数发票代码:原发票代码号码:原发票号码
     */
    public static String getRedInvoiceWithDeductionRemarkTemplate(BigDecimal deduction, String blueInvoiceCode, String blueInvoiceNo) {
        // The arguments fill the template in order: deduction, then code, then number. The
        // deduction is printed through BigDecimal.toString without rounding, so 100 prints as
        // "100", not "100.00".
        return String.format(DEDUCTION_RED_INVOICE_REMARK_TEMPLATE, deduction, blueInvoiceCode, blueInvoiceNo);
    }

    /**
     * 对应正数发票代码:代码号码:号码
     */
    public static String getRedInvoiceRemarkTemplate(String blueInvoiceCode, String blueInvoiceNo) {
        return String.format(RED_INVOICE_REMARK_TEMPLATE, blueInvoiceCode, blueInvoiceNo);
    }

    /**
     * 生成合并后的备注信息
     * 如果是红字，在原备注前添加红字发票备注（差额征税：100.00。对应正数发票代码:发票代码（原发票代码）号码发票号码（原发票号码））
     */
    public static String generateRemark(DynamicObject obj) {
        // The red information entity returns empty before any other field is read.
        String entityName = obj.getDataEntityType().getName();
        if ("sim_red_info".equals(entityName)) {
            return "";
        }
        // A non-blank infocode switches to the information-table remark, and the entered remark
        // field is not merged in that branch.
        if (StringUtils.isNotBlank(obj.getString("infocode"))) {
            String isElePaper = obj.getString("iselepaper");
            boolean isElePaperFlag = AllEleAuthHelper.isElePaper(isElePaper);
            // 数电票或数电纸票不需要设置信息表备注
            if (InvoiceUtils.isAllEInvoice(obj.getString("invoicetype")) || isElePaperFlag) {
                return "";
            }

            return generateRedInfoRemark(obj);
        }

        // totalamount and deduction must be non-null, because getRedRemarkTemplate calls compareTo
        // on both.
        return generateRemark(obj.getString("remark"), obj.getString("issuetype"), obj.getInt("taxedtype"),
            obj.getBigDecimal("totalamount"), obj.getBigDecimal("deduction"),
            obj.getString("originalinvoicecode"), obj.getString("originalinvoiceno"));
    }

    public static String generateRemark(String invoiceRemark, String issueType, int taxedType, BigDecimal totalAmount, BigDecimal deduction, String originalInvoiceCode, String originalInvoiceNo) {
        StringBuilder sb = getRedRemarkTemplate(issueType, taxedType, totalAmount, deduction, originalInvoiceCode, originalInvoiceNo);
        // The separator is added only when a template was produced, so a blue invoice without
        // deduction returns the entered remark unchanged; a null invoiceRemark is appended as the
        // text "null".
        if (sb.length() != 0) {
            sb.append(System.lineSeparator());
        }
        sb.append(invoiceRemark);
        return sb.toString();
    }

    /**
     * 红票生成对应正数发票的备注，蓝票差额征税时生成差额征税备注
     */
    public static StringBuilder getRedRemarkTemplate(String issueType, int taxedType, BigDecimal totalAmount, BigDecimal deduction, String originalInvoiceCode, String originalInvoiceNo) {
        StringBuilder sb = new StringBuilder();
        // A red invoice is chosen either by issue type or by a negative total, so a total of -50
        // counts as red whatever issueType holds.
        boolean isRed = IssueType.RED_INVOICE.getTypeCode().equals(issueType) || totalAmount.compareTo(BigDecimal.ZERO) < 0;
        // Either taxedType 2 or a positive deduction selects the deduction wording; with taxedType
        // 2 and a deduction of 0, the text still prints 0.
        boolean isDeduction = 2 == taxedType || deduction.compareTo(BigDecimal.ZERO) > 0;
        if (isRed) {
            // A red invoice missing either the original code or the number gets no template, so
            // the builder is returned empty.
            if (StringUtils.isNotBlank(originalInvoiceCode) && StringUtils.isNotBlank(originalInvoiceNo)) {
                if (isDeduction) {
                    // Unlike the blue case, the deduction is not rounded here.
                    sb.append(String.format(RemarkTemplateHelper.DEDUCTION_RED_INVOICE_REMARK_TEMPLATE,
                        deduction, originalInvoiceCode, originalInvoiceNo));
                } else {
                    sb.append(String.format(RemarkTemplateHelper.RED_INVOICE_REMARK_TEMPLATE,
                        originalInvoiceCode, originalInvoiceNo));
                }
            }
        } else {
            if (isDeduction) {
                sb.append(String.format(RemarkTemplateHelper.DEDUCTION_INVOICE_REMARK_TEMPLATE,
                    deduction.setScale(2, RoundingMode.HALF_UP)));
            }
        }
        return sb;
    }

    public static String generateRedInfoRemark(DynamicObject dynamicRedInfo) {
        String remark = RED_INFO_REMARK_TEMPLATE;
        String originalInvoiceCode = dynamicRedInfo.getString("originalinvoicecode");
        String originalInvoiceNumber = dynamicRedInfo.getString("originalinvoiceno");
        String infoCode = dynamicRedInfo.getString("infocode");
        if (StringUtils.isNotBlank(infoCode)) {
            // Each piece is appended only when it is non-blank, so if only infocode is present the
            // result is the fixed prefix, the code and a full stop.
            remark = remark + infoCode + "。";
        }
        if (StringUtils.isNotBlank(originalInvoiceCode)) {
            remark = remark + "对应正数发票代码:" + originalInvoiceCode;
        }
        if (StringUtils.isNotBlank(originalInvoiceNumber)) {
            remark = remark + "号码:" + originalInvoiceNumber + " ";
        }
        return remark;
    }

    /**
     * 被红冲蓝字数电票号码：%1$s  红字发票信息确认单编号：%2$s
     */
    public static String generateRedAllEleRemark(String redConfirmBillNo, String invoiceNo) {
        // invoiceNo fills the first placeholder and redConfirmBillNo the second, which is the
        // reverse of the parameter order.
        return String.format(RED_ALL_ELE_REMARK_TEMPLATE, invoiceNo, redConfirmBillNo);
    }

}
