package com.getui.gysdk.callback;

import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.net.HttpCallback;
import com.getui.gysdk.net2.AuthManager;
import com.getui.gysdk.net.response.GyuidResponse;
import com.getui.gysdk.net.response.ResultResponse;

public final class RegisterResultHandler extends HttpCallback {
	
	@Override
	public final void onSuccess(String result) {
		try {
			ResultResponse response = ResultResponse.parse(result);
			if (response.result == 20005 || response.result == 20004) {
				String gyuid = GyuidResponse.parse(response.data).gyuid;                
				SdkConfig.setGyuid(gyuid);
				SdkConfig.setLastRegisterTime(System.currentTimeMillis());
				new StringBuilder("register api success ,rsp result = ").append(
						response.result);
				return;
			}
			if (response.result == 40009) {
				SdkConfig.clearGyuid();
			}

			new StringBuilder("result = ").append(response.result)
					.append(" msg = ").append(response.msg);

		} catch (Exception e) {
			return;
		}
	}

	@Override
	public final void onFailure(int statusCode, String msg) {
	try {
		super.onFailure(statusCode, msg);
		AuthManager.sendBroadcast(statusCode, msg);
	} catch (Exception e) {
	}	
	}
}
