/*
 * 替身说明：代替 itron SDK 的 com.itron.android.ftf.Util（数据转换工具），本工程自写。
 * 只有应用用到的静态方法。
 */
package com.itron.android.ftf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字节、十六进制与日期的转换
 */
public class Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节按 BCD/十六进制展开，如 {0x12,(byte)0xAB} → "12AB"；null 返回 null
	 */
	public static String BcdToString(byte[] data) {
		if (data == null) {
			return null;
		}
		return BinToHex(data, 0, data.length);
	}

	/**
	 * 取 data[off..off+len) 转大写十六进制
	 */
	public static String BinToHex(byte[] data, int off, int len) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = off; i < off + len; i++) {
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 一个字节转两位十六进制
	 */
	public static String toHex(byte b) {
		return new String(new char[] { HEX[(b >> 4) & 0x0F], HEX[b & 0x0F] });
	}

	/**
	 * 当前日期 yyMMdd
	 */
	public static String getCurrentDateYY() {
		return new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
	}

	/**
	 * 当前时间 HHmmss
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
	}

	/**
	 * 二进制串转数值，如 "10101011" → 171
	 */
	public static int binaryStr2Byte(String bits) {
		return Integer.parseInt(bits.trim(), 2);
	}
}
