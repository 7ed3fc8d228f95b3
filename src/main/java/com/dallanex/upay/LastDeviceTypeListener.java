/*
 * Picks the check from the last-used device type code. Code 3 clears isCheckDeviceing and checks
 * Bluetooth. Codes 1 and 2 start the audio check. Any other code does nothing.
 */
package com.dallanex.upay;

import com.dallanex.upay.swipe.SwipeResultCallback;
import com.dallanex.upay.util.UmpLog;

class LastDeviceTypeListener implements SwipeResultCallback {

	LastDeviceTypeListener(SwipeChoseActivity act) {
		activity = act;
	}

	final SwipeChoseActivity activity;

	@Override
	public void onResult(int resultCode) {
		if (resultCode == 3) {
			UmpLog.i("上一次使用类型为蓝牙");
			activity.isCheckDeviceing = false;
			activity.checkBluetooth();
		} else if ((resultCode == 1)
				|| (resultCode == 2)) {
			UmpLog.i("上一次使用类型为音频");
			activity.startAudioDeviceCheck();
		}
	}
}
