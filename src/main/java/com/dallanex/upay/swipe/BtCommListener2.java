package com.dallanex.upay.swipe;

import com.itron.protol.android.CommunicationListener;
import com.dallanex.upay.util.UmpLog;

	/**
	 * Both errors and timeouts post -1. Through the handler, only the first of these results is
	 * delivered; other events are ignored.
	 */
	class BtCommListener2 implements CommunicationListener {
		final BluetoothDeviceConnector this0;

		BtCommListener2(
				BluetoothDeviceConnector paramBluetoothDeviceConnector) {
			this0 = paramBluetoothDeviceConnector;
		}

		@Override
		public void onError(int paramInt, String paramString) {
			UmpLog.e("与蓝牙设备交互错误onError");
			this0.postResult(-1);
		}

		@Override
		public void onICWaitingOper() {
		}

		@Override
		public void onShowMessage(String paramString) {
		}

		@Override
		public void onTimeout() {
			UmpLog.e("与蓝牙设备交互超时onTimeout");
			this0.postResult(-1);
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
