/*
 * Reads the subscriber identity and the device identifier, first through SimCardManager for the
 * current subscription and then through TelephonyManager when that value is empty. One lazily
 * created instance keeps the Context passed to the first getInstance call, and any later context
 * is ignored. Every getter returns an empty string instead of throwing. Both IMSI getters also
 * blank any value that does not start with 460.
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmic.sso.sdk.telephony.SimCardManager;

/***
 * 获取SIMcard信息
 */
public class SimInfo {

	private static final String TAG = SimInfo.class.getSimpleName();
	
	private Context context;
	
	private static SimInfo instance;

	private SimInfo(Context context) {
		this.context = context;
	}

	public static final SimInfo getInstance(Context context) {
		if (instance == null)
			instance = new SimInfo(context);
		return instance;
	}

	/**
	 * 获取IMSI
	 */
	public String getImsi() {

		String imsi = "";

		try {
			SimCardManager.SimCardInfo simCardInfo = SimCardManager.getInstance().getSimCardInfo(context);
			int subscriptionId = simCardInfo.getSubId();
			imsi = simCardInfo.getImsiForSub(subscriptionId);
			if (TextUtils.isEmpty(imsi)) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imsi = telephonyManager.getSubscriberId();
				if (TextUtils.isEmpty(imsi)) {
					// 取不到IMSI时，用SIM运营商代码拼接设备信息的后10位代替
					String simOperator = telephonyManager.getSimOperator();
					// Example: operator 46000 and a device string ending in 0123456789 give
					// 460000123456789, which passes the 460 check below. A device string shorter
					// than 10 characters makes substring throw, and the catch then returns empty.
					String deviceId = DeviceUtils.getDeviceInfo();
					String deviceSubId = deviceId.substring(deviceId.length()-10,deviceId.length());
					imsi = simOperator+deviceSubId;
				}
			}
			if (imsi == null || !imsi.startsWith("460"))
				imsi = "";
			Logger.logDebug(TAG,"imsi="+imsi);

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return imsi;
	}


	/**
	 * 获取IMSI，不做兜底
	 */
    public String getImsiWithoutFallback() {
        String imsi = "";
        try {
            SimCardManager.SimCardInfo simCardInfo = SimCardManager.getInstance().getSimCardInfo(context);
            int subscriptionId = simCardInfo.getSubId();
			imsi = simCardInfo.getImsiForSub(subscriptionId);
            if (TextUtils.isEmpty(imsi)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = telephonyManager.getSubscriberId();
                if (TextUtils.isEmpty(imsi)) {
                    return "";
                }
            }
            if (imsi == null || !imsi.startsWith("460"))
                imsi = "";
            Logger.logDebug(TAG,"imsi="+imsi);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return imsi;
    }


	public String getImei(){
		String imei = "";
		try {
			SimCardManager.SimCardInfo simCardInfo = SimCardManager.getInstance().getSimCardInfo(context);
			int subscriptionId = simCardInfo.getSubId();
			imei = simCardInfo.getImeiForSub(subscriptionId);
			if (TextUtils.isEmpty(imei)) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imei = telephonyManager.getDeviceId();
			}
			Logger.logDebug("UMC_SDK","imei is "+imei);
			// getDeviceId can yield null; it is turned into an empty string so callers always get
			// a non-null result.
			if(imei == null){
				imei = "";
			}
		} catch (Exception e) {
			// Failures here return empty without printing a stack trace, unlike the IMSI getters.
			return "";
		}
		return imei;
	}

}
