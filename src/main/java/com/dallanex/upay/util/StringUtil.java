package com.dallanex.upay.util;

/**
 * 类说明: 字符串工具
 */
public class StringUtil {

	/**
	 * 方    法：makeSafe
	 * 功能说明：null 转为空串
	 */
	public static String makeSafe(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 方    法：makeStr
	 * 功能说明：拼接 key=value&（value 为 null 时拼空串）
	 */
	public static void makeStr(StringBuffer sb, String key, String value) {
		sb.append(key).append("=").append(makeSafe(value)).append("&");
	}
}
