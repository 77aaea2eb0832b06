/*
 * Encrypts text with AES in GCM mode. The UTF-8 bytes of the key string are used directly as the
 * key, and each call draws a fresh random 12-byte IV. The IV is placed in front of the ciphertext
 * and tag, and the whole is Base64-encoded, so a reader can split the first 12 bytes back off.
 */
package kd.imc.bdm.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具（AES/GCM/NoPadding）
 * 密钥：配置的encrypt_key字符串的UTF-8字节，长度须为16、24或32字节；
 * 密文：Base64(12字节随机IV + 密文及128位认证标签)
 */
public class AesUtil {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 加密明文，返回Base64(IV + 密文)
     */
    public static String encrypt(String plain, String key) throws GeneralSecurityException {
        // A key whose UTF-8 length is not 16, 24 or 32 bytes makes cipher.init throw an
        // InvalidKeyException, which is a GeneralSecurityException.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] iv = new byte[IV_LENGTH];
        // A new IV is needed on every call because GCM must not reuse an IV with the same key.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, ALGORITHM), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Example: a 5-byte plaintext gives 5 + 16 tag bytes, so result holds 12 + 21 = 33 bytes.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(result);
    }
}
