/*
 * Builds and tracks download-center files for invoices: invoice files are gathered into a zip in a
 * temporary folder, the zip is uploaded, and the download-center record is updated with the
 * result. Each entry of the file map picks its own source. Electronic invoices are read from the
 * attachment file service or over HTTP. Other types are fetched from a remote "SimDownloadPdf"
 * request as Base64. Entries are named by the organisation's rename rule from
 * bdm_pdf_download_rename. The record's handlestate starts at "1" in saveDownLoadCenter, then
 * becomes "3" on failure or "2" with a fileurl on success. The remaining methods check export and
 * daily limits, keep per-user daily counters and show the confirm dialog.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.service.AwsFpyService;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.RandomString;
import kd.imc.bdm.common.util.RequestUtils;
import kd.imc.bdm.common.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class DownLoadCenterHelper {

    /**
     * Shared logger for every method, including the background task in uploadFileByUrls.
     */
    private static final Log LOG = LogFactory.getLog(DownLoadCenterHelper.class);

    /**
     * Per-user, per-day cap on the summed downloadnumber when the file type is "excel";
     * checkLimitDownload applies it.
     */
    private static final BigDecimal DOWNLOAD_EXCEL_LIMIT = new BigDecimal(999999999);
    /**
     * Same cap for every file type other than "excel"; it currently equals the excel limit.
     */
    private static final BigDecimal DOWNLOAD_FILE_LIMIT = new BigDecimal(999999999);

    /**
     * Includes the leading dot, so it can be appended directly, as in generateFileName, or tested
     * with endsWith, as in saveDownLoadCenter.
     */
    public static final String DOWNLOAD_TYPE_XLSX = ".xlsx";
    public static final String DOWNLOAD_TYPE_ZIP = ".zip";

    /**
     * Keys read from each file map passed to zipOfdFiles. The same maps also carry the literal
     * keys "orgid" and "invoicetype".
     */
    public static final String KEY_FILE_URL = "fileUrl";
    public static final String KEY_ISSUE_SOURCE = "issueSource";
    public static final String KEY_FILE_TYPE = "fileType";
    public static final String KEY_FILE_ORDER_NO = "fileOrderNo";
    public static final String KEY_FILE_INVOICE_NO = "fileInvoiceNo";

    /**
     * ofd下载后通过上传文件服务获取下载文件的链接地址
     */
    public static void uploadFileByUrls(DynamicObject obj, List<Map<String, String>> ofdUrls) {
        // The caller returns at once while the worker builds the zip, uploads it and saves obj.
        // Any exception is only logged, so if one occurs before a save, the stored record keeps
        // its previous handlestate.
        ThreadPools.executeOnce("downloadFileThread", () -> {
            File zipFile = null;
            try {
                zipFile = DownLoadCenterHelper.createZipFile(obj.getString("filename"), ofdUrls);
                // createZipFile returns null on any failure; the record is marked "3" and still
                // saved at the end of the try block.
                if (zipFile == null) {
                    obj.set("handlestate", "3");
                } else {
                    try (InputStream in = new FileInputStream(zipFile)) {
                        // uploadFile saves obj itself, so on this path the record is saved twice
                        // with the same state.
                        DownLoadCenterHelper.uploadFile(obj, obj.getString("filename"), in);
                    }
                }
                SaveServiceHelper.update(obj);
            } catch (Exception e) {
                LOG.error("文件生成失败！", e);
            } finally {
                // The temporary zip is removed whether the upload succeeded or not; a failed
                // delete is only logged.
                if (zipFile != null && zipFile.exists() && !zipFile.delete()) {
                    LOG.error(String.format("临时压缩包%s文件删除失败！", zipFile.getAbsolutePath()));
                }
            }
        });
    }

    public static void uploadFile(DynamicObject obj, String fileName, InputStream in) {
        try {
            // Marked failed before the upload. A null result from FileUploadUtils is then saved as
            // "3", while a non-null result switches the record to "2" and stores the returned path
            // as fileurl.
            obj.set("handlestate", "3");
            // Stored under /imc/downloadcenter/ using the record's file name. An exception here
            // skips the save in this method and is only logged.
            String result = FileUploadUtils.upload("/imc/downloadcenter/" + fileName, fileName, in);
            in.close();
            if (null != result) {
                obj.set("handlestate", "2");
                obj.set("fileurl", result);
            }
            SaveServiceHelper.update(obj);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    public static File createZipFile(String fileName, List<Map<String, String>> ofdUrls) {
        // The folder is a "tmp" directory at the filesystem root, created with parents when
        // missing.
        String zipDirStr = File.separator + "tmp";
        File zipDir = new File(zipDirStr);
        if (!zipDir.exists() || !zipDir.isDirectory()) {
            zipDir.mkdirs();
        }
        // FilenameUtils.getName keeps only the last path segment, so a name such as "x/y.zip" is
        // written as /tmp/y.zip.
        File zipFile = new File(zipDirStr + File.separator, FilenameUtils.getName(fileName));
        try {
            // A failed build leaves a partial archive, which is deleted before null is returned.
            if (!DownLoadCenterHelper.zipOfdFiles(ofdUrls, zipFile)) {
                zipFile.delete();
                return null;
            }
        } catch (Exception e) {
            LOG.error("文件生成失败！" + e.getMessage(), e);
            return null;
        }
        return zipFile;
    }

    /**
     * Builds a file name from fields of the sim_vatinvoice row with this orderno. The row is
     * loaded with every key of FieldSelectHelper's invoice field map plus id. names is a
     * comma-separated list of those fields, joined by separator and followed by "." and fileType.
     * If names or separator is blank, the bare orderNo is returned with no extension.
     */
    public static String getPdfRenameRule(String orderNo, String names, String separator, String fileType) {
        String result = orderNo;
        QFilter vfilter = new QFilter("orderno", "=", orderNo);
        Map<String, String> invoiceFieldMap = FieldSelectHelper.getInvoiceFieldMap();
        StringBuilder keysBuilder = new StringBuilder();
        invoiceFieldMap.forEach((key, val) -> {
            keysBuilder.append(key).append(',');
        });
        String fields = keysBuilder.append("id").toString();
        LOG.info("发票下载查询命名字段：" + fields);
        DynamicObject namesObject = BusinessDataServiceHelper.loadSingle(
                "sim_vatinvoice", fields, vfilter.toArray());
        LOG.info("发票下载命名字段：" + names + "   分隔符：" + separator);
        if (StringUtils.isNotBlank(names) && StringUtils.isNotBlank(separator)) {
            // A split limit of 0 drops trailing empty items, so "a,b," yields two fields.
            String[] split = names.split(",", 0);
            StringBuilder pdfName = new StringBuilder();
            for (int i = 0; i < split.length; i++) {
                if ("totalamount".equals(split[i])) {
                    // Amounts are rounded half-up to two places and printed with "#.00"; for
                    // example, 123.4 becomes "123.40".
                    BigDecimal totalAmount = namesObject.getBigDecimal(split[i]).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                    String strVal = decimalFormat.format(totalAmount);
                    // "#.00" prints zero as ".00", so a "0" is prepended to give "0.00".
                    if (totalAmount.compareTo(BigDecimal.ZERO) == 0) {
                        strVal = '0' + strVal;
                    }
                    pdfName.append(strVal);
                } else if ("issuetime".equals(split[i])) {
                    // Issue times contribute only the date part in yyyy-MM-dd form.
                    pdfName.append(DateUtils.format(namesObject.getDate(split[i]), "yyyy-MM-dd"));
                } else {
                    LOG.info("发票下载拼接字段：" + split[i]);
                    pdfName.append(namesObject.getString(split[i]));
                }
                // The separator goes only between fields. For example, names
                // "buyername,totalamount" with separator "_" and fileType "pdf" give
                // "<buyername>_123.40.pdf".
                if (i != split.length - 1) {
                    pdfName.append(separator);
                }
            }
            pdfName.append('.');
            result = pdfName.append(fileType).toString();
            LOG.error("发票板式文件下载重命名PDFName：" + result);
        }
        return result;
    }

    public static String warpDownloadFileName(Map<String, String> fileMap) {

        String orderNo = fileMap.get(KEY_FILE_ORDER_NO);
        String fileType = fileMap.get(KEY_FILE_TYPE);
        String orgIdStr = fileMap.get("orgid");
        // Uses the order number, file type and "orgid" entries of the map; the file type is
        // expected without a leading dot.
        return getFileName(orderNo, fileType, orgIdStr);
    }

    /**
     * 重命名后的pdf、ofd名称
     */
    public static String getFileName(String orderNo, String fileType, String orgIdStr) {
        // Organisations without a rename configuration row fall back to "orderNo.fileType"; for
        // example, "A1" and "pdf" give "A1.pdf".
        DynamicObject fileDynamic = getFileDynamic(orgIdStr);
        String fileName;
        if (fileDynamic != null) {
            fileName = getPdfRenameRule(orderNo, fileDynamic.getString("nowinvoicepdfname"), fileDynamic.getString("invoicepdfseparator"), fileType);
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("warpDownloadFileName %s %s", orderNo, fileName));
            }
        } else {
            fileName = String.format("%s.%s", orderNo, fileType);
        }
        return fileName;
    }

    /**
     * Selects the stream source from the invoice type. Electronic types use fileUrl: a non-empty
     * value not starting with "http" is treated as a file-service path, and any other value,
     * including an empty one, goes to getInputStream.
     */
    public static InputStream getDownloadPdfInputStream(Map<String, String> ofdMap) {
        String fileUrl = ofdMap.get(KEY_FILE_URL);
        if (InvoiceUtils.isAllEInvoice(ofdMap.get("invoicetype"))) {
            LOG.info("downloadUrl:" + fileUrl);
            if (StringUtils.isNotEmpty(fileUrl) && !fileUrl.startsWith("http")) {
                return DownLoadCenterHelper.getLocalInputStream(fileUrl);
            }
            return DownLoadCenterHelper.getInputStream(fileUrl);
        } else {
            //实体发票不存在fileUrl，需要通过接口获取
            String uuid = UUID.next();
            JSONArray jsonArray = DownLoadCenterHelper.getOrderNoJson(ofdMap.get(KEY_FILE_ORDER_NO));
            return DownLoadCenterHelper.getFileFromIsmc(uuid, jsonArray);
        }
    }

    public static InputStream getFileFromIsmc(String uuid, JSONArray jsonArray) {
        // A success code is matched without regard to case. Any other code raises the generic
        // "file not obtained" business error.
        MsgResponse msgResponse = RequestUtils.doRequest(uuid, "SimDownloadPdf", jsonArray);
        if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
            String respData = msgResponse.getRespData();
            // The response data "3" is treated as "paper invoice has no PDF" and reported as a
            // business error instead of being decoded.
            if ("3".equals(respData)) {
                throw new KDBizException(ResManager.loadKDString("下载失败： 纸质发票不存在PDF文件，依据税局规定，只有电子发票才有PDF板式文件", "DownLoadCenterHelper_7", "imc-bdm-common", new Object[0]));
            }
            // The whole Base64 payload is decoded in memory and wrapped as a stream.
            byte[] decodeOfdBytes = Base64.getDecoder().decode(respData);
            return new ByteArrayInputStream(decodeOfdBytes);
        } else {
            throw new KDBizException(ResManager.loadKDString("未获取到发票文件，请稍后再试！", "DownLoadCenterHelper_8", "imc-bdm-common", new Object[0]));
        }
    }

    public static InputStream getInputStream(String urlStr) {
        try {
            // AwsFpyService may rewrite the address before it is opened. Every failure in this
            // method is logged and rethrown as the same generic business error.
            urlStr = AwsFpyService.replaceUrl(urlStr);
            URL url = new URL(urlStr);
            // A null method means getConnection sets no request method and none of its JSON
            // headers.
            HttpURLConnection conn = DownLoadCenterHelper.getConnection(url, null);
            conn.setConnectTimeout(60000);
            // Connect timeout is 60 seconds and read timeout 860 seconds, which allows long
            // downloads of large files.
            conn.setReadTimeout(860000);

            // Configuration maps a URL substring to a JSON object of header names and values. Each
            // key contained in the URL adds its headers, and a later match can overwrite an
            // earlier header of the same name. Values must be strings, or the cast fails into the
            // generic error.
            Map<String, String> requestHeader = ImcConfigUtil.getValue("request_header_config");
            if (!CollectionUtils.isEmpty(requestHeader)) {
                Set<Map.Entry<String, String>> entries = requestHeader.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    if (urlStr.contains(entry.getKey())) {
                        JSONObject json = JSONObject.parseObject(entry.getValue());
                        json.forEach((k, v) -> {
                            conn.setRequestProperty(k, (String) v);
                        });
                    }
                }
            }
            return conn.getInputStream();
        } catch (Exception e) {
            LOG.error(String.format("getInputStream%s", e.getMessage()), e);
            throw new KDBizException(ResManager.loadKDString("未获取到发票文件，请稍后再试！", "DownLoadCenterHelper_8", "imc-bdm-common", new Object[0]));
        }
    }

    public static InputStream getLocalInputStream(String urlStr) {
        try {
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            // urlStr is a file-service path, not a network URL.
            return fileService.getInputStream(urlStr);
        } catch (Exception e) {
            LOG.error(String.format("getLocalInputStream%s", e.getMessage()), e);
            throw new KDBizException(ResManager.loadKDString("下载本地文件出错，请稍后再试！", "DownLoadCenterHelper_9", "imc-bdm-common", new Object[0]));
        }
    }


    /**
     * Opens the connection through the proxy lookup; for https it attaches a TLSv1.2 socket
     * factory. Context setup errors are wrapped in IOException so callers handle one exception
     * type.
     */
    private static HttpURLConnection getConnection(URL url, String method) throws IOException {
        HttpURLConnection conn;
        if ("https".equals(url.getProtocol())) {
            SSLContext ctx;

            try {
                ctx = SSLContext.getInstance("TLSv1.2");
                // 使用默认的证书校验
                ctx.init(new KeyManager[0], null, new SecureRandom());
            } catch (Exception e) {
                throw new IOException(e);
            }

            HttpsURLConnection connHttps = (HttpsURLConnection) getConnection(url);
            connHttps.setSSLSocketFactory(ctx.getSocketFactory());
            conn = connHttps;
        } else {
            conn = (HttpURLConnection) getConnection(url);
        }
        // Only when a method is given are the method, JSON content type and keep-alive headers
        // set.
        if (!StringUtils.isEmpty(method)) {
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
        }

        conn.setDoInput(true);
        conn.setDoOutput(true);
        return conn;
    }

    private static URLConnection getConnection(URL url) throws IOException {

        // The proxy setting is looked up per host and port, and is expected as "host:port". A
        // value with fewer than two parts means a direct connection. A non-numeric port throws
        // NumberFormatException, which is not an IOException.
        String proxyConfig = HttpUtil.getProxy(url.getHost(), url.getPort());
        Proxy proxy = null;
        if (StringUtils.isNotEmpty(proxyConfig)) {
            String[] values = proxyConfig.trim().split(":");
            // When the URL has no explicit port, url.getPort() passes -1 to the lookup.
            if (values.length >= 2) {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(values[0], Integer.parseInt(values[1])));
            }
        }

        if (proxy != null) {
            return url.openConnection(proxy);
        } else {
            return url.openConnection();
        }

    }

    /**
     * 按订单号构造请求参数
     * [{"orderno":"..."}]
     */
    public static JSONArray getOrderNoJson(String orderNo) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderno", orderNo);
        jsonArray.add(jsonObject);
        return jsonArray;
    }

    public static void checkExportItemsLimit(QFilter qFilter) {
        // The configuration key is spelled "exprotItemsLimit", and a blank value disables the
        // check.
        String value = ImcConfigUtil.getValue("exprotItemsLimit", "exprotItemsLimit");
        if (StringUtils.isBlank(value)) {
            return;
        }
        int limit = Integer.parseInt(value);
        DynamicObject[] array = BusinessDataServiceHelper.load("sim_vatinvoice", "id,items.id", qFilter.toArray());
        if (array.length == 0) {
            return;
        }
        int totalItemSize = 0;
        for (DynamicObject invoice : array) {
            // Item counts are summed across all matching invoices. For example, with invoices of 3
            // and 5 items and a limit of 7, the total of 8 throws, while a total of exactly 7
            // passes.
            totalItemSize = totalItemSize + invoice.getDynamicObjectCollection("items").size();
        }
        if (totalItemSize > limit) {
            throw new KDBizException(String.format(ResManager.loadKDString("发票导出超出明细限制：%s条", "DownLoadCenterHelper_10", "imc-bdm-common", new Object[0]), limit));
        }
    }

    public static void checkDownloadSize(DynamicObject[] objects) {
        // A blank value disables the check; an empty array always passes, and a length equal to
        // the limit is allowed.
        String value = ImcConfigUtil.getValue("paperPdfDownloadLimit", "paperPdfDownloadLimit");
        if (StringUtils.isBlank(value)) {
            return;
        }
        int limit = Integer.parseInt(value);
        if (objects.length > limit) {
            throw new KDBizException(String.format(ResManager.loadKDString("超过纸质发票文件的下载限制:%s条，请分批下载", "DownLoadCenterHelper_11", "imc-bdm-common", new Object[0]), limit));
        }
    }

    /**
     * Writes one zip entry per map, in list order, and returns false instead of throwing. Any
     * failure returns false, including a null stream's business error and any name lookup error.
     * An empty list produces an empty archive and returns true. The resources close in reverse
     * order, so the zip stream writes its central directory before the file stream closes.
     */
    public static boolean zipOfdFiles(List<Map<String, String>> fileUrls, File zipFile) {
        boolean flag = true;
        // Declared outside the loop so that finally can close the stream of an entry that was
        // aborted partway through.
        InputStream inputStream = null;
        try (CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(zipFile), new CRC32());
             ZipOutputStream zos = new ZipOutputStream(cos);) {
            for (Map<String, String> fileMap : fileUrls) {
                inputStream = DownLoadCenterHelper.getDownloadPdfInputStream(fileMap);
                if (inputStream == null) {
                    throw new KDBizException(String.format(ResManager.loadKDString("发票号码%s未获取到文件流，下载失败", "DownLoadCenterHelper_12", "imc-bdm-common", new Object[0]), fileMap.get(KEY_FILE_INVOICE_NO)));
                }
                // Two maps resolving to the same name make ZipOutputStream reject the duplicate
                // entry, so the whole archive fails.
                String fileName = warpDownloadFileName(fileMap);
                DownLoadCenterHelper.putNextEntry(zos, inputStream, fileName);
                inputStream.close();
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            //下载失败
            flag = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LOG.error("下载关闭流失败", e);
                }
            }
        }
        return flag;
    }

    public static DynamicObject getFileDynamic(String orgIdStr) {
        // orgIdStr must be a numeric organisation id; null or non-numeric text throws
        // NumberFormatException.
        QFilter qfilter = new QFilter("org", "=", Long.parseLong(orgIdStr));
        return BusinessDataServiceHelper.loadSingle("bdm_pdf_download_rename", "id,nowinvoicepdfname,invoicepdfseparator", qfilter.toArray());
    }

    /**
     * Copies the stream into a new entry in 1024-byte chunks and then closes the entry. Closing
     * the buffered wrapper also closes the caller's stream, and the zip stream stays open for
     * further entries.
     */
    public static void putNextEntry(ZipOutputStream zos, InputStream in, String fileName) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(in);
        int bufferLen = 1024;
        byte[] data = new byte[bufferLen];
        int count;
        ZipEntry entry = new ZipEntry(fileName);
        zos.putNextEntry(entry);
        while ((count = bis.read(data, 0, bufferLen)) != -1) {
            zos.write(data, 0, count);
        }
        bis.close();
        zos.closeEntry();
    }

    /**
     * 生成文件名
     **/
    public static String generateFileName(String pageName, String fileType) {
        // The name is a 14-digit timestamp to the second, then pageName, then six random
        // characters, then fileType. fileType must carry its own dot, for example ".zip".
        return DateUtils.format(new Date(), "yyyyMMddHHmmss") + pageName + RandomString.getRandom(6) + fileType;
    }

    /**
     * 添加一条下载中心记录
     **/
    public static DynamicObject saveDownLoadCenter(IFormView view, String fileName, int size, Date applyTime) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("bdm_download_center");
        obj.set("filename", fileName);
        obj.set("number", size);
        // Applicant and organisation come from the current request context, so this should run on
        // the request thread.
        obj.set("applicant", RequestContext.get().getUserId());
        obj.set("org", RequestContext.get().getOrgId());
        obj.set("applytime", applyTime);
        obj.set("appid", "sim");
        // "1" marks an Excel file and "2" any other type, judged only by the .xlsx suffix.
        obj.set("file_type", fileName.endsWith(DOWNLOAD_TYPE_XLSX) ? "1" : "2");
        obj.set("handlestate", "1");
        obj.set("delstate", "1");

        // The source shown in the download center is the caption of the calling form.
        obj.set("source", view.getFormShowParameter().getCaption());
        ImcSaveServiceHelper.save(obj);
        return obj;
    }

    /**
     * 弹出提示框
     **/
    public static void showConfirmView(IFormView view) {
        // Capacity 4 is enough for the two buttons. The callback id "bdm_download_center" is what
        // the calling form receives when the user answers.
        Map<Integer, String> btnNameMaps = new HashMap<>(4);
        btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("取消", "DownLoadCenterHelper_14", "imc-bdm-common", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("立即前往", "DownLoadCenterHelper_15", "imc-bdm-common", new Object[0]));
        view.showConfirm(ResManager.loadKDString("文件下载正在处理，由于文件较大，处理需要一定时间，请前往基础资料/下载中心中查看。", "DownLoadCenterHelper_16", "imc-bdm-common", new Object[0]),
                "", MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("bdm_download_center"), btnNameMaps);
    }

    public static void addDownloadItem(int size, String fileType) {
        // Rows are keyed by user, file type and today's date string. checkLimitDownload filters
        // with the same DateUtils.format call, so both must keep the same format.
        String today = DateUtils.format(new Date());
        QFilter q = new QFilter("createdate", "=", today);
        q.and("creater", "=", Long.valueOf(RequestContext.get().getUserId()));
        q.and("filetype", "=", fileType);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bdm_download_item",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_download_item"), new QFilter[]{q});
        if (null == dynamicObject) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject("bdm_download_item");
            dynamicObject.set("downloadnumber", size);
            dynamicObject.set("createdate", today);
            dynamicObject.set("creater", Long.valueOf(RequestContext.get().getUserId()));
            dynamicObject.set("filetype", fileType);
        } else {
            // An existing row for today accumulates, for example 40 plus a new 10 gives 50;
            // otherwise a fresh row starts at size.
            dynamicObject.set("downloadnumber", dynamicObject.getBigDecimal("downloadnumber").add(new BigDecimal(size)));
        }
        ImcSaveServiceHelper.save(dynamicObject);
    }

    /**
     * Call before addDownloadItem: it sums today's counters for this user and type and rejects a
     * request only when the new total exceeds the limit.
     */
    public static void checkLimitDownload(int size, String fileType) {
        QFilter qfilter = new QFilter("creater", "=", Long.valueOf(RequestContext.get().getUserId()));
        qfilter.and("filetype", "=", fileType);
        qfilter.and("createdate", "=", DateUtils.format(new Date()));
        DynamicObjectCollection dc = QueryServiceHelper.query("bdm_download_item",
                "downloadnumber", new QFilter[]{qfilter});
        BigDecimal downloadedNum = dc.stream().map(o -> o.getBigDecimal("downloadnumber")).reduce(BigDecimal.ZERO, BigDecimal::add);
        // For example, with 999999990 already downloaded and size 10, the total 1000000000 exceeds
        // 999999999, so the error reports 9 remaining. A total exactly equal to the limit passes.
        BigDecimal sum = downloadedNum.add(new BigDecimal(size));
        if (sum.compareTo("excel".equals(fileType) ? DOWNLOAD_EXCEL_LIMIT : DOWNLOAD_FILE_LIMIT) > 0) {
            String s;
            if (fileType.equals("excel")) {
                //下载失败;当前每日发票明细下载最大限制数量为%1$s条,当前您已下载%2$s条,最多还可下载%3$s条
                s = String.format(ResManager.loadKDString("下载失败;当前每日发票明细下载最大限制数量为%1$s条,当前您已下载%2$s条,最多还可下载%3$s条", "DownLoadCenterHelper_22", "imc-bdm-common", new Object[0]),
                        DOWNLOAD_EXCEL_LIMIT, downloadedNum.longValue(), DOWNLOAD_EXCEL_LIMIT.subtract(downloadedNum).longValue());
            } else {
                //下载失败;当前每日发票OFD文件最大限制数量为%1$s条,当前您已下载%2$s条,最多还可下载%3$s条
                s = String.format(ResManager.loadKDString("下载失败;当前每日发票OFD文件最大限制数量为%1$s条,当前您已下载%2$s条,最多还可下载%3$s条", "DownLoadCenterHelper_23", "imc-bdm-common", new Object[0]),
                        DOWNLOAD_FILE_LIMIT, downloadedNum.longValue(), DOWNLOAD_FILE_LIMIT.subtract(downloadedNum).longValue());
            }
            throw new KDBizException(s);
        }
    }

}
