/* Stand-in for the Kingdee Cosmic platform (kd.bos): the attachment file service keeps files in a temp folder. */
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileServiceFactory {

    private static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "kd-fileservice");

    private static final FileService ATTACHMENT = new FileService() {
        @Override
        public InputStream getInputStream(String path) {
            try {
                return new FileInputStream(new File(ROOT, path));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public String upload(FileItem item) {
            File target = new File(ROOT, item.getPath());
            try {
                Files.createDirectories(target.getParentFile().toPath());
                Files.copy(item.getInputStream(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return item.getPath();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
