/*
 * Three global carrier switches, all on at start; because they are static, a change holds for
 * every caller until it is reset.
 */
package com.cmic.sso.sdk;

/**
 * 运营商开关，默认全部开启
 */
public class OperatorSwitch {
	public static boolean chinaMobileEnabled = true;
	public static boolean chinaUnicomEnabled = true;
	public static boolean chinaTelecomEnabled = true;
}
