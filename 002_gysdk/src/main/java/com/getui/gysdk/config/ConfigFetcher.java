/*
 * Fetches and applies SDK configuration from the server. postRequest sends a body over a fresh
 * HttpURLConnection and returns the reply bytes only for status 200, otherwise null. parseConfig
 * Base64-decodes a reply, drops its 8-byte head and tail, and decrypts the middle. When the JSON
 * result is "ok", it stores the new tag and each config key in ConfigDao and then has SdkConfig
 * reload. Both methods swallow all errors.
 */
package com.getui.gysdk.config;

import android.text.TextUtils;
import android.util.Base64;

import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.storage.ConfigDao;
import com.getui.gysdk.storage.DaoManager;
import com.getui.gysdk.util.CryptoUtils;
import com.getui.gysdk.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 从服务器获取sdk配置数据
 */
public final class ConfigFetcher {

	/**
	 * Set by postRequest and cleared by disconnect in that method's finally block.
	 */
	private HttpURLConnection connection;

	final byte[] postRequest(String targetUrl, byte[] body) {
		DataOutputStream os = null;
		InputStream inputStream = null;
		ByteArrayOutputStream output = null;
		int status = -1;
		try {
			URL target = new URL(targetUrl);
			this.connection = (HttpURLConnection) target.openConnection();
			this.connection.setRequestMethod("POST");
			this.connection.setDoInput(true);
			this.connection.setDoOutput(true);
			this.connection.setUseCaches(false);
			this.connection.setInstanceFollowRedirects(true);
			this.connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			this.connection.setConnectTimeout(20000);
			this.connection.setReadTimeout(20000);
			os = new DataOutputStream(this.connection.getOutputStream());
			// A null body, which ConfigFetchTask sends when encryption fails, throws here; the
			// catch swallows it and null is returned.
			os.write(body, 0, body.length);
			os.flush();

			output = new ByteArrayOutputStream();
			status = this.connection.getResponseCode();

			// Any other status falls through to return null without reading the response body.
			if (status == 200) {
				inputStream = this.connection.getInputStream();
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, length);
				}
				return output.toByteArray();
			}
		} catch (Throwable e) {
		} finally {
			StreamUtils.close(os);
			StreamUtils.close(inputStream);
			StreamUtils.close(output);
			// The finally block runs after the returned array has been built, so closing the
			// streams does not affect that result.
			disconnect();
		}

		return null;
	}

	private void disconnect() {
		if (connection != null) {
			try {
				connection.disconnect();
				connection = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 解密并解析获取到的服务器sdk配置数据
	 */
	public static void parseConfig(byte[] data) {
		try {
			
			byte[] decrypted = null;
			byte[] configResult = Base64.decode(data, Base64.DEFAULT);
			
			// The reply must hold at least the 16 framing bytes; for example, 40 decoded bytes
			// keep bytes 8 to 31 (24 bytes) for decryption. Shorter input leaves decrypted null,
			// so the new String call below throws into the catch.
			if (configResult != null && configResult.length >= 16) {

				byte[] configData = new byte[configResult.length - 16];
				System.arraycopy(configResult, 8, configData, 0, configResult.length - 16);
				decrypted = CryptoUtils.decrypt(configData);
				
			}
			String json = new String(decrypted);
			JSONObject response = new JSONObject(json);

			String result = response.optString("result");
			if ("ok".equals(result)) {
				ConfigDao configDao = DaoManager.getInstance().getConfigDao();
				if (!"GY-1.0.0.0".equals(configDao.getString(
						"version", ""))) {
					configDao.putString("version",
							"GY-1.0.0.0");
				}
				SdkConfig.setConfigTag(response.optString("tag"));
				String config = response.optString("config");
				if (!TextUtils.isEmpty(config)) {
					JSONObject jObject = new JSONObject(config);

					Iterator<String> keys = jObject.keys();
					Map<String, String> map = new HashMap<String, String>();
					while (keys.hasNext()) {
						String key = keys.next();
						map.put(key, jObject.getString(key));
					}
					configDao.putAll(map);
					// The reload runs only when a non-empty config was stored. A reply carrying
					// only a tag updates the tag without reloading.
					SdkConfig.loadConfig();
				}
			}
		} catch (Throwable e) {
		}
	}
}
