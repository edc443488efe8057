/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, the key being the bytes of
 * sKey. encrypt passes the cipher bytes through Codec.encode and decrypt reverses that with
 * Codec.decode, so with the same key each undoes the other. Both print any exception and return
 * null.
 */
package com.cmic.sso.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	
	/**
	 *
	 * 加密
	 *
	 */
	public static String encrypt(String sKey, String cleartext) {
		try {
			// sKey.getBytes() uses the default charset; the byte count must be 16, 24 or 32 for
			// AES, otherwise init throws and the method returns null.
			SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(),"AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
			// Plaintext is encoded as UTF-8, matching the UTF-8 decoding in decrypt.
			byte[] result = cipher.doFinal(cleartext.getBytes("UTF-8"));
			return Codec.encode(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *
	 * 解密
	 * 
	 */ 
	public static String decrypt(String sKey, String ciphertext) {
		try {
			byte[] clearBytes = Codec.decode(ciphertext);
			SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
			// doFinal also strips the padding; a wrong key or altered input usually fails here and
			// yields null.
			byte[] result = cipher.doFinal(clearBytes);
			return new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
