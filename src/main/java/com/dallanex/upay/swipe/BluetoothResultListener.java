package com.dallanex.upay.swipe;

class DevicePresentForwarder implements DevicePresentListener {
	final SwipeDeviceSelector owner;

	DevicePresentForwarder(SwipeDeviceSelector owner) {
		this.owner = owner;
	}

	@Override
	public void onDevicePresent(int deviceType, String deviceId,
			BindRequestData data) {
		if (deviceType != 3) {
			if (owner.keyController != null)
				owner.keyController.onDeviceResult(null);
		} else
			owner.onDeviceConnected(deviceType, deviceId, data);
	}
}
