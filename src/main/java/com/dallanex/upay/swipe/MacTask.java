/*
 * Computes the bind MAC by having the owner's connector encrypt the MAC string. An empty string
 * gives null, which MacCallback reports as -1.
 */
package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.util.AsyncTaskHelper;
import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

	class MacTask extends AsyncTaskHelper {
		final BluetoothDeviceConnector owner;

		MacTask(BluetoothDeviceConnector owner,
				UIThreadOperator operator) {
			super(operator);
			this.owner = owner;
		}

		protected String computeMac(String... macData) {
			String mac = null;
			if (TextUtils.isEmpty(macData[0])) {
				UmpLog.i("计算mac之前传入的初始字符串为空，无法计算mac");
			} else {
				// connector is non-null here, because readTerminalId gets a non-empty terminal id
				// only from it.
				mac = owner.connector.encryptData(macData[0]);
			}
			return mac;
		}

		@Override
		protected Object doInBackground(Object[] mac) {
			return computeMac((String[]) mac);
		}
	}
