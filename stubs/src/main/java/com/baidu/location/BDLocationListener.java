/*
 * 替身说明：代替百度定位 SDK 的 com.baidu.location.BDLocationListener（定位结果回调），本工程自写。
 * 回调在主线程。
 */
package com.baidu.location;

/**
 * 定位结果回调
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
