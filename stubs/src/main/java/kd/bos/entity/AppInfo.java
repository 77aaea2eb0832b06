/* Stand-in for the Kingdee Cosmic platform (kd.bos): an application's metadata. */
package kd.bos.entity;

public class AppInfo {

    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
