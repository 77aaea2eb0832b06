/* Stand-in for the Kingdee Cosmic platform (kd.bos): the file service. */
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {

    InputStream getInputStream(String path);

    String upload(FileItem item);
}
