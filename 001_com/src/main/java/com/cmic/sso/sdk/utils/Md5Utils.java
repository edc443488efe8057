/*
 * Produces lowercase hex MD5 digests. Both md5 overloads get a fresh MessageDigest per call and
 * turn the 16-byte digest into 32 hex characters via digestToHex; md5(String) hashes the UTF-8
 * bytes and returns "" on failure. digestIncremental instead uses one shared digest created in the
 * static initializer, synchronized on the class, and formats through bytesToHex and appendHexByte.
 */
package com.cmic.sso.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	private static final char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
		'd', 'e', 'f' };

	/**
	 * md5加密，返回32位md5
	 */
	public static String md5(String str) {
		byte[] b;
		String md5Str = "";
		try {
			b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			md5Str = digestToHex(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5Str;
	}

	public static String md5(byte[] prestr) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(prestr);
			return digestToHex(b);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * High nibble comes first; for byte 0x3C, hb is 3 and lb is 12, giving "3c". Masking before
	 * the shift keeps negative bytes right, so -1 (0xFF) gives "ff".
	 */
	private static String digestToHex(byte[] b) {
		int len = b.length;
		char[] str = new char[len * 2];
		for (int i = 0; i < len; i++) {
			int lb = (b[i] & 0x0F);
			int hb = (b[i] & 0xF0) >> 4;
			str[i * 2 ] = hexDigits[hb];
			str[i * 2 + 1] = hexDigits[lb];
		}
		return new String(str);
	}

    protected static char hexChars[] =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    protected static MessageDigest md5Digest = null;

    static  {
        try
            {
                md5Digest = MessageDigest.getInstance("MD5");
            } catch (Exception ignored) {
        }
    }
    
    /**
     * digest() resets the shared MessageDigest after hashing, so each call covers only its own
     * input; synchronized keeps concurrent update/digest pairs from mixing inputs.
     */
    public static synchronized String digestIncremental(byte s[]) {
        md5Digest.update(s);
        byte[] digest = md5Digest.digest();
        return toHexString(digest);
    }
    
    private static String toHexString(byte[] bytes)
    {
        return bytesToHex(bytes, 0, bytes.length);
    }

    /**
     * Hex-encodes length bytes from offset into a buffer presized to two chars per byte.
     */
    private static String bytesToHex(byte data[], int offset, int length)
    {
        StringBuffer buf = new StringBuffer(2 * length);
        int end = offset + length;
        for (int i = offset; i < end; i++)
        {
            appendHexByte(data[i], buf);
        }
        return buf.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf)
    {
        // Same nibble split as digestToHex, e.g. 0xA0 gives 'a' then '0'.
        char c1 = hexChars[(b & 0xF0) >> 4];
        char c2 = hexChars[b & 0x0F];
        buf.append(c1);
        buf.append(c2);
    }

}
