package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.util.AsyncTaskHelper;
import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

	class MacTask extends AsyncTaskHelper {
		final BluetoothDeviceConnector this0;

		MacTask(BluetoothDeviceConnector paramBluetoothDeviceConnector,
				UIThreadOperator paramUIThreadOperator) {
			super(paramUIThreadOperator);
			this0 = paramBluetoothDeviceConnector;
		}

		/**
		 * Empty input returns null, which MacCallback reports as -1. This is reached only after a
		 * non-empty terminal id, and that requires a non-null connector.
		 */
		protected String computeMac(String... paramVarArgs) {
			String str = null;
			if (TextUtils.isEmpty(paramVarArgs[0])) {
				UmpLog.i("计算mac之前传入的初始字符串为空，无法计算mac");
			} else {
				str = this0.connector.encryptData(paramVarArgs[0]);
			}
			return str;
		}

		@Override
		protected Object doInBackground(Object[] mac) {
			return computeMac((String[]) mac);
		}
	}
