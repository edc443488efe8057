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
			JSONObject jOut = new JSONObject();
			jOut.put("action", "sdkconfig");
			jOut.put("appid", SdkConfig.getAppId());
			jOut.put("cid", SdkConfig.getGyuid());
			jOut.put("sdk_version", "GY-1.0.0.0");
			jOut.put("tag", SdkConfig.getConfigTag());

			new StringBuilder("runtime request body:")
					.append(jOut.toString());

			byte[] requestData = jOut.toString().getBytes();
			byte[] body = null;
			if (requestData != null) {
				byte[] key = CryptoUtils.encrypt(requestData);
				if (key != null) {
					String enNewKey = CryptoUtils.hash(String
							.valueOf(System.currentTimeMillis()));
					body = new byte[16 + key.length];
					byte[] head = enNewKey.substring(0, 8).getBytes();
					byte[] end = enNewKey.substring(24, 32).getBytes();
					System.arraycopy(head, 0, body, 0, 8);
					System.arraycopy(key, 0, body, 8, key.length);
					System.arraycopy(end, 0, body, 8 + key.length,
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
