/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding under one fixed class
 * key, and hashes text to MD5 hex. Every failure is caught, so callers get null or an empty string
 * instead of an exception.
 */
package com.getui.gysdk.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置数据加解密与摘要
 */
public final class CryptoUtils {

    /**
     * The key shared with the config service.
     */
    private static final byte[] KEY = "gy.sdk.config.ky".getBytes();

    /**
     * Returns null on failure.
     */
    public static byte[] encrypt(byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, data);
    }

    /**
     * Returns null on failure.
     */
    public static byte[] decrypt(byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] doFinal(int mode, byte[] data) {
        try {
            // A new Cipher is created on each call, so no cipher state is shared between calls or
            // threads.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 32位小写MD5，失败时返回空串
     */
    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // b & 0xff turns a negative byte such as -1 into 255, so %02x prints ff. A byte of
                // 10 prints as 0a, which keeps every digest at 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
