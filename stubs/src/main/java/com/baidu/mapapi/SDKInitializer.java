/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.SDKInitializer（地图初始化），本工程自写，不是厂商代码。
 * 只记下应用的 Context；地图替身 map.MapView 要求先初始化。
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * 地图初始化
 */
public class SDKInitializer {

	private static volatile Context appContext;

	/**
	 * 初始化地图，须在加载含 MapView 的布局之前调用
	 */
	public static void initialize(Context context) {
		Context app = context.getApplicationContext();
		appContext = app == null ? context : app;
	}

	/**
	 * 初始化时的 Context，未初始化为 null（替身内部用）
	 */
	public static Context getContext() {
		return appContext;
	}
}
