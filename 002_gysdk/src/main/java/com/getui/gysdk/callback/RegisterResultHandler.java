/*
 * Handles the server reply to a registration request. On either success code it stores the
 * returned gyuid and the registration time in SdkConfig, and on GYUID_INVALID it clears the stored
 * id. Transport failures are forwarded to the app as an AuthManager broadcast.
 */
package com.getui.gysdk.callback;

import com.getui.gysdk.GYManager;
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
			if (response.result == GYManager.MSG.REGISTER_INFO_UPDATE_REQUEST_SUCCESS
					|| response.result == GYManager.MSG.REGISTER_SUCCESS) {
				// Both success codes lead to the same store, and the id is saved before the time.
				// If this parse throws, neither value is updated and the exception is swallowed
				// below.
				String gyuid = GyuidResponse.parse(response.data).gyuid;                
				SdkConfig.setGyuid(gyuid);
				SdkConfig.setLastRegisterTime(System.currentTimeMillis());
				return;
			}
			if (response.result == GYManager.MSG.GYUID_INVALID) {
				SdkConfig.clearGyuid();
			}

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
