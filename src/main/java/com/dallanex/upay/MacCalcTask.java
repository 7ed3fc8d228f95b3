/*
 * Background task that asks the device controller to compute a MAC over its first String
 * parameter. It returns the MAC as the task result, or null when the input is null or the
 * controller reports a nonzero status.
 */
package com.dallanex.upay;

import com.dallanex.upay.util.AsyncTaskHelper;
import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

class MacCalcTask extends AsyncTaskHelper {

	MacCalcTask(PosSwipeDevice dev, UIThreadOperator operator) {
		super(operator);
		owner = dev;
	}

	final PosSwipeDevice owner;

	protected String calcMac(String... params) {
		String mac = null;
		String macData = params[0];
		if (null == macData) {
			UmpLog.i("计算mac传之前拼接的字符串为空，无法计算mac");
			return null;
		}
		int result = owner.posManage.getMacData(macData);
		// Only status 0 means a MAC is available, so getMac is read only in that case.
		if (result == 0) {
			mac = owner.posManage.getMac();
			UmpLog.i("计算mac成功：" + mac);
		} else {
			UmpLog.i("计算mac失败!");
		}
		return mac;
	}

	@Override
	protected Object doInBackground(Object... args) {
		// The cast succeeds only if the arguments array is a String array at run time.
		return calcMac((String[]) args);
	}
}
