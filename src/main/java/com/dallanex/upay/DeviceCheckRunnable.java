/*
 * Runnable whose run starts the activity's device check on the thread that runs it.
 */
package com.dallanex.upay;

class DeviceCheckRunnable implements Runnable {

	/**
	 * 设备检测线程
	 */
	@Override
	public void run() {
		activity.startDeviceCheck();
	}

	DeviceCheckRunnable(SwipeChoseActivity act) {
		activity = act;
	}

	final SwipeChoseActivity activity;
}
