/*
 * Keeps a default text with its resource id and system type, so the localized string is fetched
 * each time it is asked for rather than once at construction.
 */
package kd.imc.bdm.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言文本，取值时按资源id加载
 */
public class MultiLangEnumBridge {

    private final String text;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String text, String resourceId, String systemType) {
        this.text = text;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    /**
     * Each call goes through ResManager again, so the result follows the language in effect at the
     * moment of the call.
     */
    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, systemType, new Object[0]);
    }
}
