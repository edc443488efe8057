/*
 * Listens for incoming SMS for up to 15 minutes to pick out a verification code automatically.
 * start stops any earlier session and builds a singleton that hooks the broadcast receiver, the
 * SMS content observer or both, depending on channel and permission. Both sources feed
 * onSmsMessage, which filters by sender and keyword and extracts the code with the server-supplied
 * template. It then stores the code, broadcasts it to the app and submits it for verification.
 * stop unhooks the recorded channel and drops the instance; it is called by the timer, by
 * auto-stop and by VerifyResultHandler.
 */
package com.getui.gysdk.sms;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.getui.gysdk.GYManager;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.net2.AuthManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeManager implements SmsContentObserver.ObserverListener, SmsBroadcastReceiver.ReceiverListener {

	/**
	 * Non-null only between initInstance and the next stop.
	 */
	private static SmsCodeManager instance = null;
	private static final Object LOCK = new Object();
	private Pattern nonDigits = Pattern.compile("[^0-9]");
	private static SmsBroadcastReceiver smsReceiver = new SmsBroadcastReceiver();                                   //广播接收器
	/**
	 * Set by the constructor and cleared by stop. unregisterReceiver needs it non-null, so it may
	 * only be cleared after unhooking, as stop's finally block does.
	 */
	private static Context appContext;
	private String tag = SmsCodeManager.class.getName();
	private String codeTemplate;
	private String phoneNumber;
	private String keyword;
	static IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");             //接收广播的过滤器
	static Timer timer;
	private static Boolean hasReceivePermission = false;                                                            //receive_sms权限状态

	private SmsCodeManager(Context context) {
		appContext = context;
	}


	/**
	 * Only the first call after a stop does any work. While an instance exists, later calls return
	 * it unchanged and ignore the new context and channel.
	 */
	private static SmsCodeManager initInstance(Context context, int channel) {

		synchronized (LOCK) {
			if (instance == null) {
				try {
					instance = new SmsCodeManager(context);
					hasReceivePermission = (appContext.getPackageManager().checkPermission("android.permission.RECEIVE_SMS",
							appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED);
				} catch (Exception e) {
				}
				// Recorded before registering so that stop later unhooks the same channels.
				SmsSettings.channel = channel;
				if (channel == SmsSettings.Channel.RECEIVER) {
					try {
						context.registerReceiver(smsReceiver, smsIntentFilter);
						SmsBroadcastReceiver.listener = instance;
					} catch (Exception e) {

					}
				} else if (channel == SmsSettings.Channel.OBSERVER) {
					SmsContentObserver.register(context);
					SmsContentObserver.listener = instance;
				} else {
					try {
						// On API 23 and above without RECEIVE_SMS, only the content observer is
						// used. Below 23, the receiver is registered whatever the permission check
						// returned.
						if (Build.VERSION.SDK_INT >= 23 && !hasReceivePermission) {
							// 没有接收短信权限，不注册广播
						} else {
							context.registerReceiver(smsReceiver, smsIntentFilter);
							SmsBroadcastReceiver.listener = instance;
						}
						SmsContentObserver.register(context);
						SmsContentObserver.listener = instance;
					} catch (Exception e) {
					}
				}
				//默认15分钟后停止监听
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// stop does not touch the timer, so the task cancels and clears the shared
						// timer itself.
						SmsCodeManager.stop();
						timer.cancel();
						timer = null;
					}
				};
				timer.schedule(task, 15 * 60 * 1000);
			}
			return instance;
		}
	}

	public static SmsCodeManager start(Context context) {
		// Stopping first clears the instance, which forces initInstance to build a fresh one and
		// restart the 15-minute timer.
		stop();
		return initInstance(context, SmsSettings.Channel.ALL);
	}

	/**
	 * 是否打印日志
	 */
	public static SmsCodeManager setLogEnabled(boolean enabled) {
		SmsSettings.logEnabled = enabled;
		// Returns null when no session has been started.
		return instance;
	}


	/**
	 * @param sender 发件号码
	 * @param body   短信内容
	 */
	private String extractCode(String sender, String body) {

		// Returns "" when the sender or keyword filter rejects the message or the template finds
		// no code. With no template stored, a message that passes the filters also yields "".
		String smsCode = "";
		try {
			if (!TextUtils.isEmpty(phoneNumber)) {
				Matcher m = nonDigits.matcher(sender);
				Matcher mt = nonDigits.matcher(phoneNumber);
				// Only digits are compared; for example, "+86 10690" and "8610690" both reduce to
				// "8610690".
				if (!m.replaceAll("").trim().equals(mt.replaceAll("").trim())) {
					return "";
				}
			}
			if (!TextUtils.isEmpty(keyword) && !body.contains(keyword)) {
				return "";
			}
			codeTemplate = SdkConfig.getSmsTemplate();
			if (!TextUtils.isEmpty(codeTemplate)) {
				// Only the "${code}" placeholder is replaced with a digit group, and the rest of
				// the template is used as a regex unchanged. For example, "code ${code}" becomes
				// "code (\d+)".
				Pattern pt = Pattern.compile(codeTemplate.replace("${code}", "(\\d+)"));
				Matcher matcher = pt.matcher(body);
				// When the template matches several times, the last match wins.
				while (matcher.find()) {
					smsCode = matcher.group(1);
				}
				if (TextUtils.isEmpty(smsCode)){
					return "";
				}
			}
		} catch (Exception e) {
		}
		return smsCode;
	}
    /**
     * @param number                          发件人号码
     * @param message                         短信内容
     */
	@Override
	public void onSmsMessage(String number, String message) {
		try {
			synchronized (LOCK) {
				String code = extractCode(number, message);
				// A code equal to the one already stored is not handled again, so the same SMS
				// seen by both the receiver and the observer is processed once.
				if (appContext != null && !code.equals("") && !code.equals(SdkConfig.getSmsCode())) {
					SdkConfig.setSmsCode(code);
					//发送自动短信验证码广播给调用者
					if (SdkConfig.getContext() != null){
						Intent intent = new Intent();
						intent.setAction(GYManager.GY_BROADCAST_ACTION);
						intent.setPackage(SdkConfig.getContext().getPackageName());
						// The result code travels in the "code" extra and the SMS code itself in
						// "msg".
						intent.putExtra("code", GYManager.MSG.SMS_GET_SUCCESS);
						intent.putExtra("msg", code);
						SdkConfig.getContext().sendBroadcast(intent);
					}
					AuthManager authManager = AuthManager.getInstance();
					if (!TextUtils.isEmpty(SdkConfig.getGyuid()) && !TextUtils.isEmpty(SdkConfig.getPhoneNumber()) && !TextUtils.isEmpty(SdkConfig.getSmsCode())) {
						authManager.requestSmsCodeVerify(SdkConfig.getPhoneNumber(), SdkConfig.getSmsCode(),"2");
					}
				}
				// This runs even when the code was a duplicate, so with autoStop a repeated code
				// still ends listening.
				if (SmsSettings.autoStop && !TextUtils.isEmpty(code)){
					stop();
				}
			}

		} catch (Exception e) {
		}
	}



	/**
	 * 停止短信监听
	 */
	public static void stop() {
		try {
			// Uses the channel recorded at start, so listeners registered under a different
			// channel are not unhooked here.
			if (SmsSettings.channel == SmsSettings.Channel.RECEIVER) {
				unregisterReceiver();
			} else if (SmsSettings.channel == SmsSettings.Channel.OBSERVER) {
				SmsContentObserver.unregister();
			} else {
				SmsContentObserver.unregister();
				unregisterReceiver();
			}
		} catch (Exception e) {
		} finally {
			// Cleared in finally so that a failed unregister still lets the next start build a new
			// instance.
			appContext = null;
			instance = null;
		}
	}

	//反注册BroadcastReceiver
	private static void unregisterReceiver() {
		try {
			if (appContext != null && smsReceiver != null)
				appContext.unregisterReceiver(smsReceiver);
		} catch (Exception e) {
		}
	}


}
