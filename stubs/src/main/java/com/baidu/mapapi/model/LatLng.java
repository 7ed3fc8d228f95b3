/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.model.LatLng（经纬度），本工程自写。
 */
package com.baidu.mapapi.model;

/**
 * 经纬度（先纬度后经度）
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
