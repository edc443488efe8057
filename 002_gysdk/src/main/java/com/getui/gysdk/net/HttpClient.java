package com.getui.gysdk.net;

import android.text.TextUtils;

import com.getui.gysdk.net.response.ApiResponse;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Http POST访问
 *
 *
 */
public class HttpClient {

    private static int connectTimeout = 10000;

    private static int readTimeout = 10000;

    private String url;

    private Map<String, String> headers;

    private static HttpClient instance;

    private HttpURLConnection connection;

    private HttpClient() {
    }

    protected static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private void applyHeaders() {
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    public static HttpURLConnection openConnection2(String url, HttpMethod method, Map<String, String> headers)
            throws IOException {
        HttpURLConnection httpURLConnection = createConnection(url, method);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            new StringBuilder("Key = ")
                    .append(entry.getKey()).append(", ")
                    .append("Value = ")
                    .append(entry.getValue()).toString();
            httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        return httpURLConnection;
    }

    private static HttpURLConnection createConnection(String url, HttpMethod method) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod(String.valueOf(method));
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);

        final ConfigInfo key = SdkConfig.getSession();
        if (isKeyValid(key)) {
            connection.setRequestProperty("sid", key.text);
            connection.setRequestProperty("etype", key.extraText);
        }
        return connection;
    }

    private static boolean isKeyValid(ConfigInfo key) {
        return key != null
                && !TextUtils.isEmpty(key.text)
                && !TextUtils.isEmpty(key.tag);
    }

    /**
     * 发送请求
     */
    protected synchronized final void send(String url, HttpMethod method, byte[] body, final HttpCallback callback) {
        sendInternal(url, method, body, callback, true);
    }

    private synchronized void sendInternal(final String url, final HttpMethod method, byte[] body,
                                           final HttpCallback callback, Boolean needFetchKeyIfFailure) {
        try {
            if (method.equals(HttpMethod.POST) && !isKeyValid(SdkConfig.getSession())) {
                KeyFetcher.fetchEncryptionKey();
            }
        } catch (CipherStreams.KeyException e) {
            e.getMessage();
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayOutputStream stream = null;
        this.url = url;

        this.url = this.url + UrlUtils.bytesToString(body);
        new StringBuilder("URL-->")
                .append(this.url).toString();
        try {

            this.connection = createConnection(url, method);
            applyHeaders();
            int responseCode;
            if (body != null && method.equals(HttpMethod.POST)) {
                outputStream = new GZIPOutputStream(CipherStreams.encryptStream(connection.getOutputStream()));
                outputStream.write(body);
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
            connection.connect();
            responseCode = this.connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //对response进行解密、解压

                if (method.equals(HttpMethod.POST)) {
                    inputStream = new GZIPInputStream(CipherStreams.decryptStream(connection.getInputStream()));
                } else {
                    inputStream = connection.getInputStream();
                }
                stream = new ByteArrayOutputStream();

                byte[] chunk = new byte[1024];
                int len;
                while ((len = inputStream.read(chunk)) != -1) {
                    stream.write(chunk, 0, len);
                }
                byte[] bytes = stream.toByteArray();
                final byte[] finalResponseBytes = bytes;
                if (method.equals(HttpMethod.POST)) {
                    if (finalResponseBytes != null) {
                        String strResponse = UrlUtils.bytesToString(finalResponseBytes);
                        if (TextUtils.isEmpty(strResponse)) {
                            callback.onFailure(10007, "服务器数据返回异常");
                        } else {
                            ApiResponse response = ApiResponse.parse(strResponse);

                            if (response.errno == 0) {
                                callback.onSuccess(response.data);
                            } else {
                                callback.onFailure(response.errno, response.errMsg);
                            }
                        }
                    } else {
                        callback.onFailure(10007, "服务器数据返回异常");
                    }
                } else {
                    callback.onSuccess(UrlUtils.bytesToString(bytes));
                }

            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                    && needFetchKeyIfFailure) {
                try {
                    KeyFetcher.fetchEncryptionKey();
                    this.sendInternal(url, method, body, callback, false);
                } catch (CipherStreams.KeyException e) {
                    e.getMessage();
                    callback.reportException(e);
                }
            } else {
                callback.onFailure(10006, "网络请求异常-ResponseCode：" + responseCode);
            }
        } catch (Exception e) {
            callback.reportException(e);
        } finally {
            disconnect();
            StreamUtils.close(stream);
            StreamUtils.close(inputStream);
            StreamUtils.close(outputStream);
        }
    }

    /**
     * 中断连接
     */
    private void disconnect() {
        try {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        } catch (Throwable t) {
            t.toString();
        }
    }

    public enum HttpMethod {
        GET("GET"), POST("POST");

        private String value;

        HttpMethod(String value) {
            this.value = value;
        }

    }
}
