/*
 * Background job that asks the config server for SDK settings. It builds a JSON request from the
 * app id, gyuid and current config tag, encrypts it, and frames it with 8 hash characters on each
 * side. It then posts the body through ConfigFetcher and hands the reply to parseConfig. Any error
 * is swallowed, so a failed fetch leaves the stored config unchanged.
 */
package com.getui.gysdk.config;

import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.util.CryptoUtils;

import org.json.JSONObject;

/**
 * 配置数据获取后台任务类
 */
public final class ConfigFetchTask implements Runnable {

	final ConfigFetcher fetcher;

	public ConfigFetchTask(ConfigFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public final void run() {
		try {
			JSONObject request = new JSONObject();
			request.put("action", "sdkconfig");
			request.put("appid", SdkConfig.getAppId());
			request.put("cid", SdkConfig.getGyuid());
			request.put("sdk_version", "GY-1.0.0.0");
			request.put("tag", SdkConfig.getConfigTag());

			byte[] requestData = request.toString().getBytes();
			byte[] body = null;
			if (requestData != null) {
				byte[] encrypted = CryptoUtils.encrypt(requestData);
				if (encrypted != null) {
					String stamp = CryptoUtils.hash(String
							.valueOf(System.currentTimeMillis()));
					// The layout is 8 bytes from the start of the timestamp hash, then the
					// ciphertext, then 8 bytes from hash offset 24; for example, 100 encrypted
					// bytes give a 116-byte body. parseConfig strips the same 8+8 framing from
					// replies.
					body = new byte[16 + encrypted.length];
					byte[] head = stamp.substring(0, 8).getBytes();
					byte[] end = stamp.substring(24, 32).getBytes();
					System.arraycopy(head, 0, body, 0, 8);
					System.arraycopy(encrypted, 0, body, 8, encrypted.length);
					System.arraycopy(end, 0, body, 8 + encrypted.length,
							8);
				}
			}
			byte[] responseData = fetcher.postRequest(
					"http://config.example/api.php?format=json&t=1", body);
			ConfigFetcher.parseConfig(responseData);
		} catch (Exception e) {
		}
	}
}
