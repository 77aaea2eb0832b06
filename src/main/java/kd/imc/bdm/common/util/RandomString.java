/*
 * Draws each character uniformly with SecureRandom from 62 digits and letters.
 */
package kd.imc.bdm.common.util;

import java.security.SecureRandom;

/**
 * 随机字符串工具
 */
public class RandomString {

    private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定长度的字母数字随机串
     */
    public static String getRandom(int len) {
        // A len of 0 gives an empty string; a negative len makes the StringBuilder constructor
        // throw.
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            builder.append(CHARS[RANDOM.nextInt(CHARS.length)]);
        }
        return builder.toString();
    }
}
