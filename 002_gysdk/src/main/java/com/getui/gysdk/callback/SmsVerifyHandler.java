/*
 * Handles the reply to an SMS code verification request. It forwards the server result, or the
 * transport error, to the app as an AuthManager broadcast, and clears the stored gyuid when the
 * server reports it invalid. A srcType of "2" suppresses every broadcast, including the
 * OBTAIN_ERROR fallbacks, but the gyuid is still cleared.
 */
package com.getui.gysdk.callback;

import com.getui.gysdk.GYManager;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.net.HttpCallback;
import com.getui.gysdk.net2.AuthManager;
import com.getui.gysdk.net.response.ResultResponse;

public final class SmsVerifyHandler extends HttpCallback {

	/**
	 * Stays empty for the no-argument constructor, so that form always broadcasts.
	 */
	String srcType = "";

	public SmsVerifyHandler() {
	}

	public SmsVerifyHandler(String srcType) {
		this.srcType = srcType;
	}

	@Override
	public final void onSuccess(String result) {
		try {
			ResultResponse response = ResultResponse.parse(result);
			if (!"2".equals(srcType)) {
				AuthManager.sendBroadcast(response.result, response.msg);
			}
			if (response.result == GYManager.MSG.GYUID_INVALID) {
				SdkConfig.clearGyuid();
			}
		} catch (Exception e) {
			if (!"2".equals(srcType)) {
				AuthManager.sendBroadcast(GYManager.MSG.OBTAIN_ERROR, GYManager.MSG.OBTAIN_ERROR_MSG);
			}
		}
	}

	@Override
	public final void onFailure(int statusCode, String msg) {
		try {
			super.onFailure(statusCode, msg);
			if (!"2".equals(srcType)) {
				AuthManager.sendBroadcast(statusCode, msg);
			}
		} catch (Exception e) {
			if (!"2".equals(srcType)) {
				AuthManager.sendBroadcast(GYManager.MSG.OBTAIN_ERROR, GYManager.MSG.OBTAIN_ERROR_MSG);
			}
		}
	    }
}
