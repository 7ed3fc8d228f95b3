/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.MarkerOptions（标注点参数），本工程自写。
 * 替身不画地图，位置与图标不用记。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 标注点参数：位置与图标
 */
public class MarkerOptions extends OverlayOptions {

	public MarkerOptions position(LatLng p) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor d) {
		return this;
	}
}
