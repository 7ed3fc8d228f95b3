/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.BitmapDescriptor（覆盖物图标），本工程自写。
 * 替身不画地图，图标不带图片。
 */
package com.baidu.mapapi.map;

/**
 * 覆盖物图标
 */
public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
