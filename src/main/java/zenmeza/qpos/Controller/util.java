/*
 * Static helpers for the reader code: conversions between hex text, bytes, ints and strings, a way
 * to post a value to an Android Handler, and string or int storage in a private SharedPreferences
 * file named after the app package. The hex parsing goes through HexStringToByteArray, which pads
 * odd input and uppercases it so that charToByte can look each digit up in HEXES. IntToHex and
 * hexToUtf8 build on it, and byteArray2Hex is its inverse.
 */
package zenmeza.qpos.Controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

public final class util {

	/**
	 * <b>函数描述：</b>ASCII码转换为字符串
	 */
	public static String hexToAscii(String value) {
		// Two hex digits make one byte, so an odd trailing digit is not read. A pair that fails to
		// parse leaves that byte 0, and decoding goes on.
		byte[] bytes = new byte[value.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			try {
				bytes[i] = (byte) (0xff & Integer.parseInt(
						value.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			value = new String(bytes, "utf-8");// 使用这个构造器 对其进行重新编码
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// If UTF-8 decoding fails, the original hex string comes back unchanged.
		return value;
	}

	public static void HandData(Handler mHandler, Object tradeData, int what) {
		// obtainMessage takes a pooled Message that is already targeted at mHandler, so handling
		// happens on that handler's looper thread rather than the caller's.
		Message msg = mHandler.obtainMessage();
		msg.obj = tradeData;
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	public static byte[] HexStringToByteArray(String s) {
		// Null or empty input skips all parsing and returns null.
		byte[] b = null;
		if (s != null) {
			if (!s.equals("") && s != null) {
				int len;
				if (s.length() == 1) {
					s = "0" + s;
				}
				// Odd-length input gets a leading zero so the last digit keeps its low-nibble
				// place: "abc" becomes "0ABC" and gives {0x0A, 0xBC}.
				if (s.length() % 2 == 0) {

					len = s.length() / 2;
				} else {
					s = "0" + s;
					len = s.length() / 2;
				}

				// Uppercasing is needed because charToByte looks digits up in HEXES, which holds
				// only upper-case letters.
				s = s.toUpperCase();
				b = new byte[len];
				char[] chars = s.toCharArray();
				for (int i = 0; i < len; i++) {
					int pos = i * 2;
					b[i] = (byte) (charToByte(chars[pos]) << 4 | charToByte(chars[pos + 1]));
				}
			}
		}
		return b;
	}

	
	public static byte[] IntToHex(int i) {
		String s;
		// Example: 255 gives "ff" and {0xFF}; 300 gives "12c", which is padded to "012C" and gives
		// {0x01, 0x2C}.
		if (i >= 0 && i < 10) {
			s = "0" + i;

		} else
			s = Integer.toHexString(i);
		return HexStringToByteArray(s);

	}

	/**
	 * <b>函数描述：</b>字符串转化为ASCII
	 */
	public static String StringToAscii(String value) {
		StringBuffer sbu = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			// For a digit, the result is its ASCII code in hex: "12" becomes "3132".
			sbu.append("3");
			sbu.append(value.charAt(i));// 直接拼接
		}
		return sbu.toString();
	}

	public static int byteArrayToInt(byte b) {

		return b & 0xFF;
	}

	
	public static int byteArrayToInt(byte[] b) {
		int value = 0;

		for (int i = 0; i < b.length; i++) {
			// Bytes are read big-endian: {0x01, 0x2C} gives 300. With more than four bytes, the
			// early ones shift out of the int.
			value = value << 8 | b[i] & 0x000000FF;// 往高位游
		}

		return value;
	}

	/**
	 * <b>函数描述：</b> 字节数组转换为字符串
	 */
	public static String byteArray2Hex(byte[] b) {
		if (b != null) {
			// Output is upper-case with two digits per byte, and a null array returns null.
			final StringBuilder sb = new StringBuilder(b.length * 2);
			for (byte V : b) {
				sb.append(HEXES.charAt((V & 0xF0) >> 4)).append(
						HEXES.charAt((V & 0x0F)));
			}
			return sb.toString();
		} else
			return null;
	}
	public static String hexToUtf8(String hex) {
		byte[] bytes = HexStringToByteArray(hex);
		// 空串转不出字节，结果为空串
		char[] result = new char[0];
		try {
			result = (new String(bytes, "utf-8")).toCharArray();// 使用这个构造器 对其进行重新编码
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return new String(result);
	}
	private static byte charToByte(char c) {
		return (byte) HEXES.indexOf(c);
	}

	static final String HEXES = "0123456789ABCDEF";
	
	//以下为存储函数
	public static void setPreferences(final Context context,final String key,final String settings){
		// All four accessors share one private preferences file named by the package name. commit
		// writes the change before returning.
		context.getSharedPreferences(getAppPackageName(context), Context.MODE_PRIVATE)
		.edit().putString(key, settings).commit();
	}
	public static void setPreferences(final Context context,final String key,final int settings){
		context.getSharedPreferences(getAppPackageName(context), Context.MODE_PRIVATE)
		.edit().putInt(key, settings).commit();
	}
	public static String getPreferences(final Context context,final String key){
		// A missing key reads as "" here and as 0 in getPreferencesInt.
		return context.getSharedPreferences(getAppPackageName(context), Context.MODE_PRIVATE).getString(key, "");
	}
	public static int getPreferencesInt(final Context context,final String key){
		return context.getSharedPreferences(getAppPackageName(context), Context.MODE_PRIVATE).getInt(key, 0);
	}
	
	public static String asciiToHex(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// Each char becomes its code in hex with no padding: "A1" gives "4131".
			sb.append(Integer.toHexString(s.charAt(i)));
		}
		return sb.toString();
	}
	
	public static String getAppPackageName(final Context mContext){
		String packageName = null;
		try {
			// On NameNotFoundException the name stays null, and null is returned.
			packageName = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
}
