/*
 * Builds a UTF-8 URL-encoded query string from a map, and turns bytes into a string.
 */
package com.getui.gysdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class UrlUtils {

    /**
     * 将参数拼接为UTF-8 URL编码的查询串
     */
    public static String buildQuery(Map<String, String> params) {
        // Each pair gets a leading "&", so {a: "1 2"} gives "&a=1+2". A null map gives "". A null
        // key or value throws out of encode into the outer catch, which returns the pairs built so
        // far.
        String q = "";
        try {
            if (params == null) {
                return q;
            }

            for (Map.Entry<String, String> param : params.entrySet()) {
                try {
                    q += "&" + URLEncoder.encode(param.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(param.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }

        } catch (Exception e) {
        }

        return q;
    }

    /**
     * 字节数组转字符串，null返回空串
     */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return "";
        } else {
            // Decodes with the platform default charset.
            return new String(data);
        }
    }
}
