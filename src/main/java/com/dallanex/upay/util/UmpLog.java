/*
 * Wraps android.util.Log and prints only when Constants.DEBUG is true. The info variant truncates
 * to MAX_LEN characters and returns how many it took.
 */
package com.dallanex.upay.util;

import android.util.Log;

import com.dallanex.upay.data.Constants;

/**
 * 日志工具类，经 android.util.Log 输出；Constants.DEBUG 为 false 时不输出
 */
public class UmpLog {
	/** 默认标签 */
	public static final String TAG = "UmpLog";
	/** 单条日志最多输出的字符数（系统日志单条长度有限） */
	public static final int MAX_LEN = 2000;

	public static void i(String msg) {
		i(TAG, msg);
	}

	/**
	 * 输出一条 info 日志，过长时只输出前 MAX_LEN 个字符
	 * @return 已输出的字符数（GlobalUtil.logLongMsg 据此分段输出长日志）
	 */
	public static int i(String tag, String msg) {
		if (msg == null) {
			if (Constants.DEBUG) {
				Log.i(tag, "null");
			}
			// A null message counts as zero characters taken.
			return 0;
		}
		// The count is returned even when DEBUG is off, so a caller chunking by it still advances.
		// For example, a 4500-character message yields 2000.
		int len = Math.min(msg.length(), MAX_LEN);
		if (Constants.DEBUG) {
			Log.i(tag, msg.substring(0, len));
		}
		return len;
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
