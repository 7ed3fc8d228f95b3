/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.BitmapDescriptorFactory（图标工厂），本工程自写。
 * 替身不画地图，不加载图片。
 */
package com.baidu.mapapi.map;

/**
 * 图标工厂
 */
public class BitmapDescriptorFactory {

	/**
	 * 用资源图片做图标
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
