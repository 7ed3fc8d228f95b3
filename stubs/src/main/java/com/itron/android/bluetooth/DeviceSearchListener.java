/*
 * 替身说明：代替 itron SDK 的 com.itron.android.bluetooth.DeviceSearchListener（蓝牙搜索回调），本工程自写。
 * 回调都在主线程。
 */
package com.itron.android.bluetooth;

/**
 * 蓝牙搜索结果回调
 */
public interface DeviceSearchListener {
	void discoverOneDevice(DeviceInfo info);

	void discoverComplete();
}
