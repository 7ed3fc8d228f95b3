/*
 * Adapts the device-present callback to the selector by passing the type, ID and data straight to
 * onDeviceConnected, without filtering them here.
 */
package com.dallanex.upay.swipe;

/**
 * 蓝牙检测结果原样转给选择器：3为成功，其它结果由选择器按连接失败处理。
 */
class BluetoothResultListener implements DevicePresentListener {
	final SwipeDeviceSelector owner;

	BluetoothResultListener(SwipeDeviceSelector owner) {
		this.owner = owner;
	}

	@Override
	public void onDevicePresent(int deviceType, String deviceId,
			BindRequestData data) {
		owner.onDeviceConnected(deviceType, deviceId, data);
	}
}
