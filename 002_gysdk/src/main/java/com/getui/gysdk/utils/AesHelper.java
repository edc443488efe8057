/*
 * Encrypts and decrypts strings with a password-derived AES key: encrypt applies ByteCodec.encode,
 * then AES/ECB/PKCS5Padding, then uppercase hex output; decrypt parses the hex, decrypts, and
 * applies ByteCodec.decode. The key comes from PBKDF2 above API level 23 and from a
 * password-seeded SHA1PRNG at 23 and below, so both calls of a round trip must take the same key
 * branch. Failures are swallowed, and both methods then return an empty string.
 */
package com.getui.gysdk.utils;

import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesHelper
{
    public static String encrypt( String pass, String data )
    {
        byte[] encrypted = {};
        try
        {
            byte[] key;
            if( Build.VERSION.SDK_INT > 23 )
                key = deriveKeyPbkdf2( pass.toCharArray() );
            else
                key = deriveSeedKey( pass.getBytes() );
            byte[] encoded = ByteCodec.encode( data.getBytes() );
            SecretKeySpec skeySpec = new SecretKeySpec( key, "AES" );
            Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );
            cipher.init( Cipher.ENCRYPT_MODE, skeySpec );
            encrypted = cipher.doFinal( encoded );
        } catch( Exception e )
        {
            // 失败时返回空结果
        }
        // On failure encrypted is still the empty array, so toHex returns an empty string.
        return toHex( encrypted );
    }


    public static String decrypt( String pass, String data )
    {
        byte[] decrypted = {};
        try
        {
            byte[] key;
            if( Build.VERSION.SDK_INT > 23 )
                key = deriveKeyPbkdf2( pass.toCharArray() );
            else
                key = deriveSeedKey( pass.getBytes() );

            // Each pair of hex digits becomes one byte; for example, "7F" gives 127 and "FF" gives
            // 255, which byteValue turns into -1. An odd trailing digit is dropped by the integer
            // division.
            int len = data.length() / 2;
            byte[] result = new byte[len];
            for( int i = 0; i < len; i++ )
                result[i] = Integer.valueOf( data.substring( 2 * i, 2 * i + 2 ), 16 ).byteValue();
            SecretKeySpec skeySpec = new SecretKeySpec( key, "AES" );
            Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );
            cipher.init( Cipher.DECRYPT_MODE, skeySpec );
            decrypted = ByteCodec.decode( cipher.doFinal( result ) );
        } catch( Exception e )
        {
            // 失败时返回空结果
        }
        return new String( decrypted );
    }


    private static byte[] deriveSeedKey( byte[] seed ) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        KeyGenerator kgen = KeyGenerator.getInstance( "AES" );

        SecureRandom random;
        if( Build.VERSION.SDK_INT >= 17 )
        {
            random = SecureRandom.getInstance( "SHA1PRNG", "Crypto" );
        } else
            random = SecureRandom.getInstance( "SHA1PRNG" );

        // Seeding before the generator's first use ties its output to the password bytes on that
        // provider, so the same password produces the same 128-bit key each time.
        random.setSeed( seed );
        kgen.init( 128, random );

        return kgen.generateKey().getEncoded();
    }


    private static byte[] deriveKeyPbkdf2( char[] password ) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // The salt is 16 zero bytes, so the same password always gives the same key; it uses 1000
        // iterations and 128 bits of output.
        byte[] salt = new byte[16];
        KeySpec keySpec = new PBEKeySpec( password, salt, 1000, 128 );
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA1" );
        return keyFactory.generateSecret( keySpec ).getEncoded();
    }


    private static String toHex( byte[] txt )
    {
        if( txt == null )
        {
            return "";
        }
        final String HEX = "0123456789ABCDEF";
        StringBuffer result = new StringBuffer( 2 * txt.length );
        for( int i = 0; i < txt.length; i++ )
        {
            // Each byte is written as its high nibble then its low nibble, each masked to 0..15;
            // for example, byte -1 gives "FF" and byte 10 gives "0A".
            result.append( HEX.charAt( ( txt[i] >> 4 ) & 0x0f ) )
                    .append( HEX.charAt( txt[i] & 0x0f ) );
        }
        return result.toString();
    }
}
