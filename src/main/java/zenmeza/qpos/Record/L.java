/*
 * Logcat wrapper with a global volatile switch, off by default, that decides whether messages are
 * written at error level under one tag.
 */
package zenmeza.qpos.Record;

import android.util.Log;

/**
 * 调试日志（logcat），由POSManage.setDebugMode开关。
 */
public final class L {

	private static final String TAG = "QPOS";

	private static volatile boolean isOpen = false;

	private L() {
	}

	/**
	 * 打开或关闭日志
	 */
	public static void setOpen(boolean open) {
		isOpen = open;
	}

	/**
	 * 输出一条日志（打开时）
	 */
	public static void e(String msg) {
		if (isOpen) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
