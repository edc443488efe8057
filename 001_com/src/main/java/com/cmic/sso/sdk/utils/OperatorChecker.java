/*
 * Sorts an operator code string into one of three groups by its leading five characters.
 * isSupportedOperator then combines that match with the matching static switch in OperatorSwitch.
 * Each check returns false for null or empty input and compares only the prefix, so any string
 * that begins with a listed code matches, whatever follows it.
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.OperatorSwitch;

/**
 * 运营商判断工具
 */

public class OperatorChecker {
	private Context context;

	public OperatorChecker(Context context) {
		this.context = context;
	}

	/**
	 * 识别中国联通
	 */
	public boolean isChinaUnicom(String mOperatorType) {
		if (TextUtils.isEmpty(mOperatorType))
			return false;
		if (mOperatorType.startsWith("46001") || mOperatorType.startsWith("46006") || mOperatorType.startsWith("46009")
				)
			return true;
		return false;
	}

	/**
	 * 识别中国电信
	 */
	public boolean isChinaTelecom(String mOperatorType) {
		if (TextUtils.isEmpty(mOperatorType))
			return false;
		if (mOperatorType.startsWith("46003") || mOperatorType.startsWith("46005") || mOperatorType.startsWith("46011"))
			return true;
		return false;
	}

	/***
	 * 识别中国移动
	 */
	public boolean isChinaMobile(String mOperatorType) {
		if (TextUtils.isEmpty(mOperatorType))
			return false;
		// 46004 is tested on its own but gives the same true result as the three prefixes checked
		// below.
		if (mOperatorType.startsWith("46004"))
			return true;
		if (mOperatorType.startsWith("46000") || mOperatorType.startsWith("46002") || mOperatorType.startsWith("46007")
				)
			return true;
		return false;
	}

	/**
	 * 是否支持的运营商
	 */
	public boolean isSupportedOperator(String mOperatorType) {
		// No string can start with two different five-character prefixes, so it matches at most
		// one group, and the switch that is read is the one for that group.
		if(TextUtils.isEmpty(mOperatorType)){
			return false;
		}else if (isChinaMobile(mOperatorType) && OperatorSwitch.chinaMobileEnabled)
			return true;
		else if (isChinaUnicom(mOperatorType) && OperatorSwitch.chinaUnicomEnabled)
			return true;
		else if (isChinaTelecom(mOperatorType) && OperatorSwitch.chinaTelecomEnabled)
			return true;
		return false;
	}
}
