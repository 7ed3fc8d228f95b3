/*
 * Turns the Bluetooth reader's error and timeout callbacks into a -1 result on the owning
 * connector and ignores the prompt callbacks. DeviceHandler delivers only the first result, so
 * repeated failures after it are dropped.
 */
package com.dallanex.upay.swipe;

import com.itron.protol.android.CommunicationListener;
import com.dallanex.upay.util.UmpLog;

	class BtDetectCommListener implements CommunicationListener {
		final BluetoothDeviceConnector owner;

		BtDetectCommListener(
				BluetoothDeviceConnector owner) {
			this.owner = owner;
		}

		@Override
		public void onError(int code, String errorMessage) {
			UmpLog.e("与蓝牙设备交互错误onError");
			owner.postResult(-1);
		}

		@Override
		public void onICWaitingOper() {
		}

		@Override
		public void onShowMessage(String msg) {
		}

		@Override
		public void onTimeout() {
			UmpLog.e("与蓝牙设备交互超时onTimeout");
			owner.postResult(-1);
		}

		@Override
		public void onWaitingOper() {
		}

		@Override
		public void onWaitingPin() {
		}

		@Override
		public void onWaitingcard() {
		}
	}
