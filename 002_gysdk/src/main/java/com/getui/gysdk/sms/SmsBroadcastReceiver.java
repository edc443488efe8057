/*
 * Receives incoming-SMS broadcasts, rebuilds each message from its PDUs, and passes its sender and
 * body to the static listener. SmsCodeManager sets that listener to itself when it registers this
 * receiver.
 */
package com.getui.gysdk.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsBroadcastReceiver extends BroadcastReceiver {


	private String tag = SmsBroadcastReceiver.class.getName();     //custom log tag
	/**
	 * Static, so one listener serves every registration; while it is null, messages are parsed and
	 * then dropped.
	 */
	public static ReceiverListener listener = null;

	public interface ReceiverListener {
		void onSmsMessage(String number, String body);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			try {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					//要解析短信的内容:pdus
					Object[] pdus = (Object[]) bundle.get("pdus");
					//解析的短信的消息内容
					SmsMessage[] messages = new SmsMessage[pdus.length];

					// Each PDU is parsed on its own, so a message split over several PDUs reaches
					// the listener as several separate parts.
					for (int j = 0; j < messages.length; j++) {
						//调用方法将每条短信解析成SmsMessage对象
						messages[j] = SmsMessage.createFromPdu((byte[]) pdus[j]);
					}
					//遍历方法，通过变量sms得到数据
					for (SmsMessage sms : messages) {
						if (listener != null) {
							listener.onSmsMessage(sms.getOriginatingAddress(), sms.getMessageBody());
						}

					}
				}
			} catch (Exception e) {
			}
		}
	}
}
