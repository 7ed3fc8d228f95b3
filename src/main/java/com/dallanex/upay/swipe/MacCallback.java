/*
 * Turns the MAC computed by MacTask into the connector's final result. A null MAC posts -1.
 * Otherwise result 3 goes out with bind data built from the connector's location, terminal number,
 * rpid and the MAC.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;

class MacCallback implements UIThreadOperator {
		final BluetoothDeviceConnector owner;

		MacCallback(BluetoothDeviceConnector owner) {
			this.owner = owner;
		}

		public void onMacComputed(String mac) {
			if (mac == null) {
				owner.postResult(-1);
			} else {
		
				BindRequestData bindData = new BindRequestData(
						owner.location, owner.terminalNo, owner.rpid, mac);
				owner.finishWithResult(3, owner.terminalNo,
						bindData);
			}

		}

		@Override
		public void runAfter(Object mac) {
			onMacComputed((String) mac);
		}
	}
