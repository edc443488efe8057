/*
 * Wraps raw streams in AES/ECB/PKCS5Padding cipher streams whose key is derived from the current
 * session held by SdkConfig. Both stream builders derive the key again on every call, so a session
 * replaced by the key exchange is used by the next stream built. Any failure in key derivation or
 * cipher setup is rethrown as CipherException, and when the session is missing the cause is a
 * KeyException.
 */
package com.getui.gysdk.net;

import android.text.TextUtils;

import com.getui.gysdk.core.SdkConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 输入输出流封装
 *
 */
public final class CipherStreams
{
    /**
     * 密钥生成异常
     */
    public static final class KeyException extends Exception
    {
        public KeyException() { }

        public KeyException(String detailMessage) { super(detailMessage); }

        public KeyException(Throwable throwable) { super(throwable); }
    }

    /**
     * Cipher异常
     */
    public static final class CipherException extends Exception
    {
        public CipherException(String message, Throwable cause) { super(message, cause); }
    }

    /**
     * 构建解密输入流
     *
     * @param inputStream inputStream
     * @return {@link CipherInputStream}
     */
    public static CipherInputStream decryptStream(InputStream inputStream) throws CipherException
    {
        try
        {
            // ECB mode takes no IV, so init needs only the key; the stream on the other end must
            // use this same transformation and derived key.
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey(), "AES"));
            return new CipherInputStream(inputStream, cipher);
        }
        catch (Throwable e)
        {
            throw new CipherException("AESEncrypt exception on createCipherInputStream", e);
        }
    }

    /**
     * 构建加密输出流
     *
     * @param outputStream outputStream
     * @return {@link CipherOutputStream}
     */
    public static CipherOutputStream encryptStream(OutputStream outputStream) throws CipherException
    {
        try
        {
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deriveKey(), "AES"));
            return new CipherOutputStream(outputStream, cipher);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            throw new CipherException("AESEncrypt exception on createCipherOutputStream", e);
        }
    }

    /**
     * 计算密钥
     *
     * @return byte[]
     */
    private static byte[] deriveKey() throws KeyException
    {
        try
        {
            // The session is read anew on every derivation; a null session or an empty sid fails
            // the derivation instead of building a key from partial data.
            final ConfigInfo keyInfo = SdkConfig.getSession();
            if(keyInfo != null && !TextUtils.isEmpty(keyInfo.sid))
            {
                // The sid and key strings are joined in that order, hashed with MD5, and the
                // 16-byte MD5 digest is hashed again with SHA-1.
                final String key = keyInfo.sid + keyInfo.key;
                final byte[] keyBytes = key.getBytes("UTF-8");
                final byte[] shaBytes = MessageDigest.getInstance("MD5").digest(keyBytes);
                final byte[] deriveKeyBytes = MessageDigest.getInstance("SHA-1").digest(shaBytes);
                // SHA-1 yields 20 bytes; keeping the first 16 gives a 128-bit AES key, and the
                // last 4 bytes are dropped.
                return Arrays.copyOf(deriveKeyBytes, 16);           //取前16字节作为AES算法的密钥
            }
            else {
                throw new KeyException("exchange key failure after reFetch");
            }
        }
        catch (Throwable e)
        {
            // Every failure, including the missing-session KeyException thrown just above, is
            // wrapped in a new KeyException, so callers see one exception type with the real cause
            // attached.
            throw new KeyException(e);
        }
    }
}
