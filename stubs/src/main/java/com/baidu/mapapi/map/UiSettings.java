/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.UiSettings（地图手势开关），本工程自写。
 * 替身不画地图也不收手势，开关不影响什么。
 */
package com.baidu.mapapi.map;

/**
 * 地图手势设置
 */
public class UiSettings {

	UiSettings() {
	}

	/** 打开或关掉所有手势（拖动、缩放、旋转、俯视） */
	public void setAllGesturesEnabled(boolean enabled) {
	}
}
