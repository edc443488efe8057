/*
 * Sends HTTP requests through one shared client whose send path is synchronized, so only one
 * request at a time uses the shared connection field. For POST, the body is gzip-compressed and
 * then AES-encrypted on the way out, and a 200 reply is decrypted, gunzipped and parsed as an
 * ApiResponse whose errno chooses onSuccess or onFailure; GET replies are passed on as plain text.
 * An unusable session triggers a key fetch before a POST, and a 401 reply triggers one key fetch
 * followed by a single retry. A connection carries the session's sid and etype headers whenever
 * the session has both sid and key.
 */
package com.getui.gysdk.net;

import android.text.TextUtils;

import com.getui.gysdk.GYManager;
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

    /**
     * Connect and read timeouts in milliseconds, 10 s each, applied by createConnection to every
     * connection it opens.
     */
    private static int connectTimeout = 10000;

    private static int readTimeout = 10000;

    /**
     * Optional extra headers; when null, applyHeaders sets only Content-Type.
     */
    private Map<String, String> headers;

    private static HttpClient instance;

    /**
     * The connection of the request in progress; it is shared instance state, which is why send
     * and sendInternal are synchronized and why disconnect clears it in finally.
     */
    private HttpURLConnection connection;

    private HttpClient() {
    }

    /**
     * Lazily creates the single client; the inner re-check stops two threads that both saw null
     * from creating two instances.
     */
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
        // Content-Type is set first, so an entry in headers with the same name replaces it.
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Used by the key exchange, which supplies its own headers; headers must be non-null because
     * it is iterated directly.
     */
    public static HttpURLConnection openConnection(String url, HttpMethod method, Map<String, String> headers)
            throws IOException {
        HttpURLConnection httpURLConnection = createConnection(url, method);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        return httpURLConnection;
    }

    private static HttpURLConnection createConnection(String url, HttpMethod method) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        // Output is enabled even for GET; setRequestMethod receives the enum's default toString,
        // which is its constant name such as POST.
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod(String.valueOf(method));
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);

        // The session headers are added only when sid and key are both non-empty, so before the
        // first key exchange no sid or etype header is sent.
        final ConfigInfo key = SdkConfig.getSession();
        if (isKeyValid(key)) {
            connection.setRequestProperty("sid", key.sid);
            connection.setRequestProperty("etype", key.etype);
        }
        return connection;
    }

    /**
     * A session counts as usable only when it is non-null and has non-empty sid and key; etype is
     * not checked.
     */
    private static boolean isKeyValid(ConfigInfo key) {
        return key != null
                && !TextUtils.isEmpty(key.sid)
                && !TextUtils.isEmpty(key.key);
    }

    /**
     * 发送请求
     */
    protected synchronized final void send(String url, HttpMethod method, byte[] body, final HttpCallback callback) {
        // The public entry always allows one key refetch and retry on a 401.
        sendInternal(url, method, body, callback, true);
    }

    private synchronized void sendInternal(final String url, final HttpMethod method, byte[] body,
                                           final HttpCallback callback, Boolean needFetchKeyIfFailure) {
        try {
            // Before a POST, a key is fetched if the session is unusable; a failed fetch is
            // ignored here and the request continues, so it then fails in CipherStreams when no
            // key can be derived and reaches the callback through reportException.
            if (method.equals(HttpMethod.POST) && !isKeyValid(SdkConfig.getSession())) {
                KeyFetcher.fetchEncryptionKey();
            }
        } catch (CipherStreams.KeyException e) {
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayOutputStream stream = null;
        try {

            this.connection = createConnection(url, method);
            applyHeaders();
            int responseCode;
            if (body != null && method.equals(HttpMethod.POST)) {
                // Layer order matters: bytes pass through gzip first and AES second, so the
                // receiver must decrypt and then gunzip. Closing the gzip stream writes its
                // trailer and the cipher's final padded block, which a flush alone does not emit.
                // Setting the field to null keeps finally from closing it a second time.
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
                    // This mirrors the request: AES decryption is the inner layer and gzip the
                    // outer one, so the reader sees plain bytes.
                    inputStream = new GZIPInputStream(CipherStreams.decryptStream(connection.getInputStream()));
                } else {
                    inputStream = connection.getInputStream();
                }
                stream = new ByteArrayOutputStream();

                // The whole reply body is read into memory in 1 KB chunks until end of stream.
                byte[] chunk = new byte[1024];
                int len;
                while ((len = inputStream.read(chunk)) != -1) {
                    stream.write(chunk, 0, len);
                }
                byte[] bytes = stream.toByteArray();
                if (method.equals(HttpMethod.POST)) {
                    if (bytes != null) {
                        String strResponse = UrlUtils.bytesToString(bytes);
                        if (TextUtils.isEmpty(strResponse)) {
                            callback.onFailure(GYManager.MSG.RESULT_EMPTY, GYManager.MSG.RESULT_EMPTY_MSG);
                        } else {
                            // A non-empty POST reply is an ApiResponse envelope: errno 0 passes
                            // data to onSuccess, and any other errno goes to onFailure with the
                            // server's message.
                            ApiResponse response = ApiResponse.parse(strResponse);

                            if (response.errno == 0) {
                                callback.onSuccess(response.data);
                            } else {
                                callback.onFailure(response.errno, response.errMsg);
                            }
                        }
                    } else {
                        callback.onFailure(GYManager.MSG.RESULT_EMPTY, GYManager.MSG.RESULT_EMPTY_MSG);
                    }
                } else {
                    // GET replies skip decryption and the envelope; the raw text goes straight to
                    // onSuccess, even when it is empty.
                    callback.onSuccess(UrlUtils.bytesToString(bytes));
                }

            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                    && needFetchKeyIfFailure) {
                // On a 401, a fresh key is fetched and the request is retried once with
                // needFetchKeyIfFailure set to false, so a second 401 falls to the generic failure
                // branch instead of looping. The retry is a nested call made under the same lock.
                try {
                    KeyFetcher.fetchEncryptionKey();
                    this.sendInternal(url, method, body, callback, false);
                } catch (CipherStreams.KeyException e) {
                    callback.reportException(e);
                }
            } else {
                // Any other status, or a 401 on the retry, reports the generic exception code with
                // the status code appended to the message.
                callback.onFailure(GYManager.MSG.EXCEPTION, GYManager.MSG.EXCEPTION_MSG + "-ResponseCode：" + responseCode);
            }
        } catch (Exception e) {
            callback.reportException(e);
        } finally {
            // Cleanup runs on every path; disconnect swallows its own errors so that the stream
            // closes after it still run.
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
