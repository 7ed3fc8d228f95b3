package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;

class MacCallback implements UIThreadOperator {
		final BluetoothDeviceConnector this0;

		MacCallback(BluetoothDeviceConnector paramBluetoothDeviceConnector) {
			this0 = paramBluetoothDeviceConnector;
		}

		/**
		 * A null MAC ends detection with -1. Otherwise the bind data uses the location, terminal
		 * number and rpid stored before the task started.
		 */
		public void onMacComputed(String mac) {
			if (mac == null) {
				this0.postResult(-1);
			} else {
		
				BindRequestData localBindRequestData = new BindRequestData(
						this0.location, this0.terminalNo, this0.rpid, mac);
				this0.finishWithResult(3, this0.terminalNo,
						localBindRequestData);
			}

		}

		@Override
		public void runAfter(Object mac) {
			onMacComputed((String) mac);
		}
	}
