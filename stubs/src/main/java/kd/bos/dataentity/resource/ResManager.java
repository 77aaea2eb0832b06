/* Stand-in for the Kingdee Cosmic platform (kd.bos): multi-language resources; the text is its own resource. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
