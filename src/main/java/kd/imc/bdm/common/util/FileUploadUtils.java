/*
 * Uploads a stream to the platform attachment file service and returns the stored path. Any
 * exception is logged and turned into a null result.
 */
package kd.imc.bdm.common.util;

import java.io.InputStream;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 文件上传工具（附件文件服务）
 */
public class FileUploadUtils {

    private static final Log LOGGER = LogFactory.getLog(FileUploadUtils.class);

    /**
     * 上传文件，返回文件服务中的存储路径，失败返回null
     */
    public static String upload(String path, String fileName, InputStream in) {
        try {
            // This method does not close the stream itself.
            FileItem fileItem = new FileItem(fileName, path, in);
            return FileServiceFactory.getAttachmentFileService().upload(fileItem);
        } catch (Exception e) {
            // Failures are not rethrown, so callers must check for null.
            LOGGER.error(String.format("文件%s上传失败", path), e);
            return null;
        }
    }
}
