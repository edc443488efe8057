/*
 * Stand-in for the verification service the SDK talks to, which can't be had here. It runs
 * in-process on 127.0.0.1 (a free port) for the tests and the example, and does the real work
 * from what the SDK sends:
 * - key exchange: POST {keyHost}encryption/key/fetch makes a session (sid, etype, key, expire);
 * - business API, gzip-compressed then AES-encrypted with the session named by the "sid" header
 *   (unknown sid: 401): gy/register, gy/verify (type "1" cloud, "2" SMS) and gy/sms/verify;
 * - config service: http://config.example/api.php, reached through the JVM's http proxy setting.
 * The phone network is played by its user: smsTo(phone) gives the SMS the service "sent".
 */
package stubs;

import com.getui.gysdk.util.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StandInService {

    public static final String TEMPLATE = "【GY】您的验证码是${code}，15分钟内有效";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** sid -> session key */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    /** phone -> last code issued */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> sentSms = new ConcurrentHashMap<>();
    /** gyuid + "/" + phone */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** Each business request read, with its "path" and the "result" answered. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    private volatile Map<String, String> config;
    private volatile String configTag = "";

    public StandInService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/encryption/key/fetch", this::fetchKey);
        server.createContext("/gy/", this::business);
        server.createContext("/api.php", this::config);
        server.start();
    }

    /** The host setting value that points the SDK here, such as "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The settings the config service hands out from now on. */
    public void setConfig(Map<String, String> settings, String tag) {
        config = settings;
        configTag = tag;
    }

    /** The last SMS sent to the phone, or null. */
    public String smsTo(String phone) {
        return sentSms.get(phone);
    }

    /** Drops every session, so the next business request gets 401. */
    public void forgetSessions() {
        sessions.clear();
    }

    /** Drops every registered device, so their gyuids are unknown from now on. */
    public void forgetDevices() {
        devices.clear();
    }

    private void fetchKey(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        String sid = randomHex(16);
        String key = randomHex(16);
        sessions.put(sid, key);
        JSONObject session = json("sid", sid, "etype", "aes", "key", key, "expire", 3600000);
        JSONObject result = json("result", 0, "msg", "ok", "data", session.toString());
        send(exchange, 200, json("errno", 0, "errmsg", "", "data", result.toString()).toString()
                .getBytes(StandardCharsets.UTF_8));
    }

    private void business(HttpExchange exchange) throws IOException {
        String sid = exchange.getRequestHeaders().getFirst("sid");
        String key = sid == null ? null : sessions.get(sid);
        byte[] body = readAll(exchange.getRequestBody());
        if (key == null) {
            send(exchange, 401, new byte[0]);
            return;
        }
        try {
            byte[] aesKey = sessionKey(sid, key);
            JSONObject request = new JSONObject(new String(
                    readAll(new GZIPInputStream(new ByteArrayInputStream(aes(Cipher.DECRYPT_MODE, aesKey, body)))),
                    StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            JSONObject answer = answer(path, request);
            request.put("path", path).put("result", answer.getInt("result"));
            requests.add(request);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(json("errno", 0, "errmsg", "", "data", answer.toString()).toString()
                        .getBytes(StandardCharsets.UTF_8));
            }
            send(exchange, 200, aes(Cipher.ENCRYPT_MODE, aesKey, zipped.toByteArray()));
        } catch (Exception e) {
            send(exchange, 400, new byte[0]);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        String gyuid = request.optString("gyuid");
        String phone = request.optString("pn");
        if (path.equals("/gy/register")) {
            if (gyuid.isEmpty()) {
                gyuid = randomHex(16);
                devices.add(gyuid);
                return result(20004, json("gyuid", gyuid));
            }
            return devices.contains(gyuid) ? result(20005, json("gyuid", gyuid)) : result(40009, null);
        }
        if (!devices.contains(gyuid)) {
            return result(40009, null);
        }
        if (path.equals("/gy/verify") && "2".equals(request.optString("type"))) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(phone, code);
            sentSms.put(phone, TEMPLATE.replace("${code}", code));
            return result(20003, json("template", TEMPLATE));
        }
        if (path.equals("/gy/verify") && "1".equals(request.optString("type"))) {
            return result(verified.contains(gyuid + "/" + phone) ? 20001 : 90001, null);
        }
        if (path.equals("/gy/sms/verify")) {
            if (request.optString("smsCode").equals(codes.get(phone))) {
                verified.add(gyuid + "/" + phone);
                return result(20002, null);
            }
            return result(90002, null);
        }
        return result(40012, null);
    }

    /** Request: 8 bytes, the encrypted JSON, 8 bytes. Answer: the same framing, in Base64. */
    private void config(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        try {
            JSONObject request = new JSONObject(new String(
                    CryptoUtils.decrypt(Arrays.copyOfRange(body, 8, body.length - 8)), StandardCharsets.UTF_8));
            if (!"sdkconfig".equals(request.getString("action"))) {
                throw new IllegalArgumentException(request.toString());
            }
            JSONObject answer = json("result", "ok", "tag", configTag);
            if (config != null) {
                answer.put("config", new JSONObject(config).toString());
            }
            byte[] data = CryptoUtils.encrypt(answer.toString().getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream framed = new ByteArrayOutputStream();
            framed.write(randomHex(4).getBytes());
            framed.write(data);
            framed.write(randomHex(4).getBytes());
            send(exchange, 200, java.util.Base64.getEncoder().encode(framed.toByteArray()));
        } catch (Exception e) {
            send(exchange, 400, new byte[0]);
        }
    }

    private static JSONObject result(int result, JSONObject data) throws Exception {
        JSONObject answer = json("result", result, "msg", result < 30000 ? "success" : "failed");
        return data == null ? answer : answer.put("data", data.toString());
    }

    private static JSONObject json(Object... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
            return object;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The SDK's key: the first 16 bytes of SHA-1(MD5(sid + key)). */
    private static byte[] sessionKey(String sid, String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sid + key).getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(md5), 16);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
