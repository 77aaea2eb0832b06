/*
 * Exercises DownLoadCenterHelper in five areas: file names built from invoice fields, a zip of two
 * invoices fetched from the invoice cloud and the attachment file service, paper-invoice PDFs from
 * the tax-control cloud, export and download limits, and the confirm dialog. Setup empties the
 * store and drops the cached settings groups the helper reads, so each test sees only the settings
 * it writes. Each file is described by a map of order number, URL, type pdf, invoice type and org
 * 100.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.util.ImcConfigUtil;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The download centre, with files from the invoice cloud, the local file service and the tax-control cloud. */
class DownLoadCenterHelperTest {

    @BeforeEach
    void setUp() {
        Fixture.reset();
        for (String group : new String[]{"dim_imc_config_fpy", "replace_url_config", "request_header_config",
                "proxy_config", "exprotItemsLimit", "paperPdfDownloadLimit"}) {
            ImcConfigUtil.removeCache(group);
        }
    }

    /**
     * Builds the file map the helper reads. orgid 100 matches the org set by Fixture.reset and the
     * org of the rename rule saved below.
     */
    private static Map<String, String> file(String orderNo, String invoiceType, String url) {
        Map<String, String> map = new HashMap<>();
        map.put(DownLoadCenterHelper.KEY_FILE_ORDER_NO, orderNo);
        map.put(DownLoadCenterHelper.KEY_FILE_URL, url);
        map.put(DownLoadCenterHelper.KEY_FILE_TYPE, "pdf");
        map.put("invoicetype", invoiceType);
        map.put("orgid", "100");
        return map;
    }

    @Test
    void pdfRenameRuleNamesTheFileFromTheInvoiceFields() {
        // GregorianCalendar months start at zero, so 2 is March and prints as 03.
        Date issued = new GregorianCalendar(2024, 2, 5).getTime();
        Fixture.save("sim_vatinvoice", "orderno", "ORD-R1", "invoiceno", "24440001", "totalamount",
                new BigDecimal("113.5"), "issuetime", issued);
        Fixture.save("sim_vatinvoice", "orderno", "ORD-R0", "invoiceno", "24440000", "totalamount",
                BigDecimal.ZERO, "issuetime", issued);

        // Fields are read in the listed order, joined with the separator, and the suffix is
        // appended. Amount 113.5 prints as 113.50 and the date as yyyy-MM-dd.
        assertEquals("24440001_113.50_2024-03-05.pdf",
                DownLoadCenterHelper.getPdfRenameRule("ORD-R1", "invoiceno,totalamount,issuetime", "_", "pdf"));
        // A zero amount prints as 0.00, and the field order and separator follow the arguments.
        assertEquals("0.00-24440000.ofd",
                DownLoadCenterHelper.getPdfRenameRule("ORD-R0", "totalamount,invoiceno", "-", "ofd"));
        // With no field list, the name is just the order number, with no suffix.
        assertEquals("ORD-R1", DownLoadCenterHelper.getPdfRenameRule("ORD-R1", "", "_", "pdf"));
    }

    @Test
    void downloadCentreZipsTwoInvoicesFilesUnderTheirNewNames() throws Exception {
        // A1 is held by the invoice cloud configured here. B1 is uploaded to the attachment file
        // service under the path later given as its URL.
        Fixture.setting("dim_imc_config_fpy", "url", Fixture.server().getBaseUrl() + "/fpy");
        Fixture.server().invoiceCloud().holdFile("A1.pdf", "pdf-A".getBytes(StandardCharsets.UTF_8));
        FileService files = FileServiceFactory.getAttachmentFileService();
        files.upload(new FileItem("B1.pdf", "/imc/invoice/B1.pdf",
                new ByteArrayInputStream("pdf-B".getBytes(StandardCharsets.UTF_8))));
        // The rename rule for org 100 joins invoice number and buyer name with "-".
        Fixture.save("bdm_pdf_download_rename", "org", 100L, "nowinvoicepdfname", "invoiceno,buyername",
                "invoicepdfseparator", "-");
        Fixture.save("sim_vatinvoice", "orderno", "ORD-A1", "invoiceno", "11110001", "buyername", "甲公司");
        Fixture.save("sim_vatinvoice", "orderno", "ORD-B1", "invoiceno", "22220002", "buyername", "乙公司");
        FormView view = new FormView();
        view.getFormShowParameter().setCaption("发票查询");
        String fileName = DownLoadCenterHelper.generateFileName("发票查询", DownLoadCenterHelper.DOWNLOAD_TYPE_ZIP);

        // The third argument ends up stored as file_type "2". uploadFileByUrls finishes the record
        // on a background thread.
        DynamicObject record = DownLoadCenterHelper.saveDownLoadCenter(view, fileName, 2, new Date());
        DownLoadCenterHelper.uploadFileByUrls(record, Arrays.asList(
                file("ORD-A1", "082", "https://api.piaozone.com/file/A1.pdf"),
                file("ORD-B1", "081", "/imc/invoice/B1.pdf")));

        // handlestate becomes "2" once the zip is stored. Fixture.await bounds the wait at about
        // five seconds.
        Fixture.await(() -> "2".equals(BusinessDataServiceHelper.loadSingle(record.getPkValue(), "bdm_download_center")
                .getString("handlestate")));
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(record.getPkValue(), "bdm_download_center");
        assertEquals("2", stored.getString("handlestate"));
        assertEquals("发票查询", stored.getString("source"));
        assertEquals("2", stored.getString("file_type"));
        assertEquals("/imc/downloadcenter/" + fileName, stored.getString("fileurl"));
        Map<String, String> entries = new TreeMap<>();
        // Entries go into a TreeMap so the comparison ignores zip order. Names come from the
        // rename rule, and contents come from the two sources.
        try (ZipInputStream zip = new ZipInputStream(files.getInputStream(stored.getString("fileurl")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), IOUtils.toString(zip, StandardCharsets.UTF_8));
            }
        }
        Map<String, String> expected = new TreeMap<>();
        expected.put("11110001-甲公司.pdf", "pdf-A");
        expected.put("22220002-乙公司.pdf", "pdf-B");
        assertEquals(expected, entries);

        // a file the invoice cloud does not hold: no zip
        assertNull(DownLoadCenterHelper.createZipFile("missing.zip",
                Collections.singletonList(file("ORD-A1", "082", "https://api.piaozone.com/file/none.pdf"))));
    }

    @Test
    void paperInvoiceFileComesFromTheTaxControlCloud() throws Exception {
        Fixture.setting("dim_imc_config", "dim_imc_config_ismc_url", Fixture.server().getBaseUrl() + "/ismc");
        Fixture.server().taxCloud().holdInvoice("ORD-P1", "044031900111", "80000001",
                "paper-pdf".getBytes(StandardCharsets.UTF_8));
        Fixture.server().taxCloud().holdInvoice("ORD-P2", "044031900111", "80000002", null);

        // With invoice type 026 and no URL, the stream is read from the tax-control cloud by order
        // number.
        try (InputStream in = DownLoadCenterHelper.getDownloadPdfInputStream(file("ORD-P1", "026", null))) {
            assertEquals("paper-pdf", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        // ORD-P2 is held without a file, which gives the paper-invoice error. ORD-P9 is not held
        // at all, which gives the not-found error.
        KDBizException paper = assertThrows(KDBizException.class,
                () -> DownLoadCenterHelper.getFileFromIsmc("m1", DownLoadCenterHelper.getOrderNoJson("ORD-P2")));
        assertTrue(paper.getMessage().contains("纸质发票不存在PDF文件"), paper.getMessage());
        KDBizException unknown = assertThrows(KDBizException.class,
                () -> DownLoadCenterHelper.getFileFromIsmc("m2", DownLoadCenterHelper.getOrderNoJson("ORD-P9")));
        assertTrue(unknown.getMessage().contains("未获取到发票文件"), unknown.getMessage());
    }

    @Test
    void limitsCountAndRefuse() {
        // Two invoices with two item rows each, four item rows in all, under one buyer name.
        for (String no : new String[]{"L1", "L2"}) {
            DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
            invoice.set("invoiceno", no);
            invoice.set("buyername", "限额公司");
            invoice.getDynamicObjectCollection("items").addNew();
            invoice.getDynamicObjectCollection("items").addNew();
            SaveServiceHelper.save(new DynamicObject[]{invoice});
        }
        QFilter both = new QFilter("buyername", "=", "限额公司");
        // With no limit settings, both checks pass for four item rows and for three objects.
        DownLoadCenterHelper.checkExportItemsLimit(both);
        DownLoadCenterHelper.checkDownloadSize(new DynamicObject[3]);

        Fixture.setting("exprotItemsLimit", "exprotItemsLimit", "3");
        Fixture.setting("paperPdfDownloadLimit", "paperPdfDownloadLimit", "2");
        // With an items limit of 3, one invoice's two rows pass and both invoices' four rows fail,
        // with the message naming 3. A paper limit of 2 lets two objects through and refuses
        // three.
        DownLoadCenterHelper.checkExportItemsLimit(new QFilter("invoiceno", "=", "L1"));
        KDBizException items = assertThrows(KDBizException.class, () -> DownLoadCenterHelper.checkExportItemsLimit(both));
        assertTrue(items.getMessage().contains("3条"), items.getMessage());
        DownLoadCenterHelper.checkDownloadSize(new DynamicObject[2]);
        KDBizException size = assertThrows(KDBizException.class,
                () -> DownLoadCenterHelper.checkDownloadSize(new DynamicObject[3]));
        assertTrue(size.getMessage().contains("2条"), size.getMessage());

        // The two excel calls add up in one row, 4 + 6 = 10, and ofd gets its own row of 7, hence
        // 2 rows.
        DownLoadCenterHelper.addDownloadItem(4, "excel");
        DownLoadCenterHelper.addDownloadItem(6, "excel");
        DownLoadCenterHelper.addDownloadItem(7, "ofd");
        assertEquals(2, QueryServiceHelper.query("bdm_download_item", "id", null).size());
        // A download is refused once the amount already downloaded plus the requested count passes
        // 999999999. Excel: 10 + 999999989 passes, and 10 + 999999990 fails. OFD: 7 + 999999993
        // also reaches 1000000000 and fails.
        DownLoadCenterHelper.checkLimitDownload(999999989, "excel");
        KDBizException excel = assertThrows(KDBizException.class,
                () -> DownLoadCenterHelper.checkLimitDownload(999999990, "excel"));
        assertTrue(excel.getMessage().contains("明细") && excel.getMessage().contains("已下载10条"), excel.getMessage());
        KDBizException ofd = assertThrows(KDBizException.class,
                () -> DownLoadCenterHelper.checkLimitDownload(999999993, "ofd"));
        assertTrue(ofd.getMessage().contains("OFD") && ofd.getMessage().contains("已下载7条"), ofd.getMessage());
    }

    @Test
    void showConfirmViewOffersCancelAndGoToTheDownloadCentre() {
        FormView view = new FormView();

        // showConfirmView only records the question on the view: yes/no options, the callback id
        // bdm_download_center, and buttons labelled "go now" and "cancel".
        DownLoadCenterHelper.showConfirmView(view);

        assertTrue(view.getConfirmMessage().contains("下载中心"), view.getConfirmMessage());
        assertEquals(MessageBoxOptions.YesNo, view.getConfirmOptions());
        assertEquals("bdm_download_center", view.getConfirmListener().getCallBackId());
        assertEquals("立即前往", view.getConfirmButtons().get(MessageBoxResult.Yes.getValue()));
        assertEquals("取消", view.getConfirmButtons().get(MessageBoxResult.No.getValue()));
    }
}
