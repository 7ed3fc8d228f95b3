/*
 * Receives the result code, terminal id and optional bind data of one device detection.
 */
package com.dallanex.upay.swipe;

public interface DevicePresentListener {
	/** 设备检测结果回调 */
	void onDevicePresent(int resultCode, String terminalId,
			BindRequestData pendingData);
}
