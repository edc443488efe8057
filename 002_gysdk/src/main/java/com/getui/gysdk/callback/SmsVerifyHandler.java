package com.getui.gysdk.callback;

import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.net.HttpCallback;
import com.getui.gysdk.net2.AuthManager;
import com.getui.gysdk.net.response.ResultResponse;

public final class SmsVerifyHandler extends HttpCallback {

	String channel = "";

	public SmsVerifyHandler() {
	}

	public SmsVerifyHandler(String channel) {
		this.channel = channel;
	}

	@Override
	public final void onSuccess(String result) {
		try {
			ResultResponse response = ResultResponse.parse(result);
			new StringBuilder("sms verify success ,rsp result = ").append(
					response.result);
			if (!"2".equals(channel)) {
				AuthManager.sendBroadcast(response.result, response.msg);
			}
			if (response.result == 40009) {
				SdkConfig.clearGyuid();
			}
		} catch (Exception e) {
			if (!"2".equals(channel)) {
				AuthManager.sendBroadcast(10008, "服务器数据解析异常");
			}
		}
	}

	@Override
	public final void onFailure(int statusCode, String msg) {
		try {
			super.onFailure(statusCode, msg);
			if (!"2".equals(channel)) {
				AuthManager.sendBroadcast(statusCode, msg);
			}
		} catch (Exception e) {
			if (!"2".equals(channel)) {
				AuthManager.sendBroadcast(10008, "服务器数据解析异常");
			}
		}
	    }
}
