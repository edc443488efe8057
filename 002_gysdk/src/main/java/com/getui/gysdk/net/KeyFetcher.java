/*
 * Performs the key exchange: it posts an empty form to the fetch-key host, unwraps the nested
 * ApiResponse, ResultResponse and SessionResponse, and stores a new session in SdkConfig only when
 * sid, eType and key are all present. That stored session is what CipherStreams derives its AES
 * key from and what HttpClient sends as the sid and etype headers. Any error, including a non-200
 * status, is thrown as KeyException; a well-formed reply without a usable session returns false.
 */
package com.getui.gysdk.net;

import android.text.TextUtils;

import com.getui.gysdk.net.response.ApiResponse;
import com.getui.gysdk.net.response.ResultResponse;
import com.getui.gysdk.net.response.SessionResponse;
import com.getui.gysdk.core.SdkConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DESC:密钥交换
 */

public final class KeyFetcher {
    public static boolean fetchEncryptionKey() throws CipherStreams.KeyException {
        // The request carries no parameters, so the body is whatever buildQuery produces for an
        // empty map.
        Map<String, String> dataMap = new HashMap<>();
        return requestKey(dataMap);
    }

    private static boolean requestKey(Map<String, String> requestParams) throws CipherStreams.KeyException {
        HttpURLConnection connection = null;
        try {
            String postData = UrlUtils.buildQuery(requestParams);
            Map<String, String> headers = new HashMap<>();
            // This request is not encrypted; it uses openConnection directly rather than
            // HttpClient.send, so no key is needed to make it.
            headers.put("Content-Type", "application/json");
            String responseBody = "";
            int responseCode = 0;
            final String url = SdkConfig.getFetchKeyHost() + "encryption/key/fetch";
            connection = HttpClient.openConnection(url, HttpClient.HttpMethod.POST, headers);
            connection.connect();

            final DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            byte[] data = postData.getBytes("UTF-8");
            outputStream.write(data, 0, data.length);
            outputStream.flush();
            outputStream.close();
            // Only a 200 status reads a body; any other status throws, and the catch below wraps
            // that KeyException inside another one.
            if ((responseCode = connection.getResponseCode()) == 200) {
                BufferedInputStream is = new BufferedInputStream(connection.getInputStream());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] chunk = new byte[128];
                int len;
                while ((len = is.read(chunk)) != -1) {
                    body.write(chunk, 0, len);
                }
                is.close();
                responseBody = UrlUtils.bytesToString(body.toByteArray());
            } else {
                throw new CipherStreams.KeyException(String.format(Locale.getDefault(),
                        "fetch key failure, http status code:[%d], message:[%s]",
                        responseCode, connection.getResponseMessage()));
            }
            // Each layer must succeed in turn, errno 0, then result 0, then all three session
            // fields non-empty; otherwise stored stays false and the existing session is kept.
            boolean stored = false;
            ApiResponse apiResponse = ApiResponse.parse(responseBody);
            if (apiResponse.errno == 0) {
                ResultResponse resultResponse = ResultResponse.parse(apiResponse.data);
                if (resultResponse.result == 0) {
                    final SessionResponse sessionResponse = SessionResponse.parse(resultResponse.data);
                    if (!TextUtils.isEmpty(sessionResponse.sid)
                            && !TextUtils.isEmpty(sessionResponse.eType)
                            && !TextUtils.isEmpty(sessionResponse.key)) {
                        // expire is treated as milliseconds and added to the current time, turning
                        // a lifetime into an absolute timestamp; for example, now 1000 plus expire
                        // 500 stores 1500.
                        final long after = System.currentTimeMillis() + sessionResponse.expire;
                        final ConfigInfo keyInfo = new ConfigInfo();
                        keyInfo.sid = sessionResponse.sid;
                        keyInfo.expire = after;
                        keyInfo.etype = sessionResponse.eType;
                        keyInfo.key = sessionResponse.key;
                        SdkConfig.setSession(keyInfo);
                        stored = true;
                    }
                }
            }

            return stored;
        } catch (Throwable e) {
            throw new CipherStreams.KeyException(e);
        } finally {
            // The connection is released on every path, including thrown errors.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
