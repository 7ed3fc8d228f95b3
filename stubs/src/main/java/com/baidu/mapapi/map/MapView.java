/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.MapView（地图控件），本工程自写，不是厂商代码。
 * 普通的 android.view.View：持有一个 BaiduMap，记下应用加上的覆盖物与地图状态；不画地图。
 * 须先调用 SDKInitializer.initialize。
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

/**
 * 地图控件
 */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (SDKInitializer.getContext() == null) {
			throw new IllegalStateException("请先调用 SDKInitializer.initialize");
		}
	}

	public BaiduMap getMap() {
		return map;
	}

	/** 页面暂停：替身不画地图，无事可做 */
	public void onPause() {
	}

	/** 页面恢复：替身不画地图，无事可做 */
	public void onResume() {
	}

	/** 页面销毁：替身不持有地图资源，无事可做 */
	public void onDestroy() {
	}
}
