/*
 * Turns a tap on a row of the Bluetooth device dialog into a connection attempt, passing the
 * tapped index to the owner's connectDeviceAt.
 */
package com.dallanex.upay.swipe;

import android.content.DialogInterface;

class BluetoothChoiceClickListener implements DialogInterface.OnClickListener {
	final CardReaderConnector owner;

	BluetoothChoiceClickListener(CardReaderConnector owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.connectDeviceAt(which);
	}
}
