/*
 * Reads the device IMEI through TelephonyManager. Any exception is logged and turned into null, so
 * callers need only a null check.
 */
package com.dallanex.upay.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 类说明: 设备信息
 */
public class DeviceUtil {

	/**
	 * 方    法：getIMEI
	 * 功能说明：取设备 IMEI
	 * @return IMEI，无权限或取不到时返回 null
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service also yields null instead of throwing.
			return tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			UmpLog.e("DeviceUtil", "取IMEI失败:" + e);
			return null;
		}
	}
}
