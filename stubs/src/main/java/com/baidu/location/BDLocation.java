/*
 * 替身说明：代替百度定位 SDK 的 com.baidu.location.BDLocation（一次定位结果），本工程自写。
 */
package com.baidu.location;

/**
 * 一次定位结果
 */
public class BDLocation {

	/** GPS 定位结果 */
	static final int LOC_GPS = 61;
	/** 定位失败（没有可用的位置） */
	static final int LOC_FAILED = 62;
	/** 网络定位结果 */
	static final int LOC_NETWORK = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;

	public BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * 结果类型：61 GPS，161 网络，62 定位失败
	 */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
