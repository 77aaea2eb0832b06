/*
 * Returns a random UUID as 32 hex characters with the four hyphens removed.
 */
package kd.imc.bdm.common.util;

/**
 * 唯一标识工具
 */
public class UUID {

    /**
     * 生成32位不带横线的唯一标识
     */
    public static String next() {
        // java.util is written out because this class shadows the name UUID.
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
