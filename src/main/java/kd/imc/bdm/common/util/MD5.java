/*
 * Hashes UTF-8 text with MD5 and formats the 16-byte digest as 32 lowercase hex characters.
 */
package kd.imc.bdm.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * MD5摘要工具
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串（UTF-8）的MD5，小写十六进制
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte gives two characters, high nibble first. The & 0xF removes the sign
                // extension the shift brings for negative bytes; for example, byte -1 gives "ff".
                chars[i * 2] = HEX[(digest[i] >> 4) & 0xF];
                chars[i * 2 + 1] = HEX[digest[i] & 0xF];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected; if it happens,
            // it is wrapped as a business exception.
            throw new KDBizException(ResManager.loadKDString("MD5摘要失败", "MD5_0", "imc-bdm-common", new Object[0]));
        }
    }
}
