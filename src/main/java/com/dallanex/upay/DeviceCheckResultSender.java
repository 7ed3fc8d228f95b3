/*
 * Posts each check result code as the what of an empty message to the activity's
 * deviceCheckHandler.
 */
package com.dallanex.upay;

class DeviceCheckResultSender implements DeviceCheckResultListener {

	DeviceCheckResultSender(SwipeChoseActivity act) {
		activity = act;
	}

	final SwipeChoseActivity activity;

	@Override
	public void onCheckResult(int result) {
		activity.deviceCheckHandler.sendEmptyMessage(result);
	}
}
