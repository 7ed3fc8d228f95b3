/*
 * 替身说明：代替 itron SDK 的 com.itron.android.lib.Logger（日志工具），本工程自写。
 * 只有应用用到的成员：getInstance(Class)、setDebug(boolean)、error(String)，输出到 android.util.Log。
 */
package com.itron.android.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类取的日志对象
 */
public class Logger {

	private static final Map<Class<?>, Logger> LOGGERS = new HashMap<Class<?>, Logger>();
	private static volatile boolean debug;

	private final String tag;

	private Logger(Class<?> c) {
		tag = c == null ? "itron" : c.getSimpleName();
	}

	public static synchronized Logger getInstance(Class<?> c) {
		Logger l = LOGGERS.get(c);
		if (l == null) {
			l = new Logger(c);
			LOGGERS.put(c, l);
		}
		return l;
	}

	/**
	 * 打开调试时错误日志带上调用线程名
	 */
	public void setDebug(boolean d) {
		debug = d;
	}

	public void error(String msg) {
		Log.e(tag, debug ? "[" + Thread.currentThread().getName() + "] " + msg : String.valueOf(msg));
	}
}
