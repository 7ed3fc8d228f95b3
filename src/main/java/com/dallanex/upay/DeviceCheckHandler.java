/*
 * Handles device-check result codes delivered as messages. It acts only on the first result of a
 * check that is still running. Codes DEVICE_TYPE_WITHOUTPWD, DEVICE_TYPE_WITHPWD and
 * DEVICE_TYPE_BLUETOOTH save the device type and end the check. DEVICE_TYPE_UNPLUG fails the
 * swipe. Any other code tries checkWithPwd, then checkWithNoPwd, and reports a timeout once both
 * request flags are set.
 */
package com.dallanex.upay;

import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.util.UmpLog;

class DeviceCheckHandler extends Handler {

	DeviceCheckHandler(SwipeChoseActivity act) {
		super();
		activity = act;
	}

	final SwipeChoseActivity activity;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int result = msg.what;
		UmpLog.i("当前设备检查结果:" + result + "\n线程名称:"
				+ Thread.currentThread().getName());
		// Setting isCurrentCheckHasResult here makes later duplicate messages for the same check
		// fall through.
		if ((activity.isCheckDeviceing) && (!activity.isCurrentCheckHasResult)) {
			activity.isCurrentCheckHasResult = true;
			if ((SwipeChoseActivity.DEVICE_TYPE_WITHOUTPWD == result)
					|| (SwipeChoseActivity.DEVICE_TYPE_WITHPWD == result)
					|| (SwipeChoseActivity.DEVICE_TYPE_BLUETOOTH == result)) {
				activity.setAndSaveDevice(result);
				activity.isCheckDeviceing = false;
			} else if (SwipeChoseActivity.DEVICE_TYPE_UNPLUG == result) {
				activity.isCheckDeviceing = false;
				activity.onUswipeFailedDo("未插入刷卡器，请重试");
			} else {
				if (!activity.isWithPwdRequstCheck) {
					activity.checkWithPwd();
				} else if (!activity.isWithNoPwdRequstCheck) {
					activity.checkWithNoPwd();
				} else {
					activity.updatePromptText("设备连接超时，请重试");
					activity.onUswipeFailedDo("设备连接超时，请重试");
				}
			}
		}
	}
}
