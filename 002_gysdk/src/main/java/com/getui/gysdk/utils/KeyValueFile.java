/*
 * Saves a string map to a text file as key=value lines and loads such a file back into a HashMap.
 * write creates missing parent directories and overwrites the file, throwing an unchecked
 * exception on I/O errors. read splits each line at its first '=' only, so values may contain '='
 * but keys cannot, and lines without '=' are dropped. A missing file reads as an empty map.
 */
package com.getui.gysdk.utils;

import android.text.TextUtils;

import com.getui.gysdk.util.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * KeyValueFile读写
 */
public final class KeyValueFile
{
    /**
     * HashMap写入文件
     * @param path
     * @param data
     * @return
     */
    public static boolean write( String path, HashMap<String, String> data )
    {
        if( data != null && data.size() > 0 )
        {
            FileWriter writer = null;
            try
            {
                // The parent path is everything before the last separator; for example,
                // "/a/b/c.txt" gives "/a/b". A bare name such as "c.txt" gives an empty parent,
                // and no directory is made.
                String parentPath = TextUtils.isEmpty( path ) ? path : path.substring( 0,
                        path.lastIndexOf( File.separator ) == -1 ? 0 : path.lastIndexOf( File.separator ) );
                if( !TextUtils.isEmpty( parentPath ) )
                {
                    File parent = new File( parentPath );
                    if( !parent.exists() || !parent.isDirectory() )
                    {
                        parent.mkdirs();
                    }
                }
                // Opening with append false truncates the file, so the map fully replaces the
                // previous contents.
                writer = new FileWriter( path, false );
                int i = 0;
                for( Map.Entry<String, String> entry : data.entrySet() )
                {
                    // Every entry except the first is preceded by CRLF, so the file has no
                    // trailing newline.
                    if( i++ > 0 )
                    {
                        writer.write( "\r\n" );
                    }
                    i++;
                    writer.write( entry.getKey() + "=" + entry.getValue() );
                }
                return true;
            } catch( IOException exception )
            {
                // I/O failures surface as an unchecked RuntimeException instead of false; a null
                // or empty map returns false without touching the file.
                throw new RuntimeException( "IOException occurred. ", exception );
            } finally
            {
                StreamUtils.close( writer );
            }
        }
        return false;
    }

    /**
     * 读取文件存入HashMap<> .然后返回
     * @param path : 文件路径
     * @return HashMap<String, String>键值对
     */
    public static HashMap<String, String> read( String path, String charsetName )
    {
        File target = new File( path );
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // A missing path or a directory gives an empty map rather than an error.
        if( !target.isFile() )
            return hashMap;

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader( new InputStreamReader( new FileInputStream(
                    target ), charsetName ) );
            String line;
            while( ( line = reader.readLine() ) != null )
            {
                // The limit of 2 splits only at the first '='; for example, "a=b=c" stores key "a"
                // with value "b=c". readLine already removes the CRLF that write puts between
                // entries.
                String[] item = line.split( "=", 2 );
                if( item.length > 1 )
                {
                    hashMap.put( item[0], item[1] );
                }
            }
        } catch( IOException ignored )
        {
        } finally
        {
            // After a read error, the map keeps whatever lines were parsed before it.
            StreamUtils.close( reader );
        }
        return hashMap;
    }
}
