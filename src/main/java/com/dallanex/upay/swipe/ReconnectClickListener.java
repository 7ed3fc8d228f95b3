/*
 * Cancels the dialog and reopens the owner's device list so another reader can be picked.
 */
package com.dallanex.upay.swipe;

import android.content.DialogInterface;

class ReconnectClickListener implements DialogInterface.OnClickListener {
	final CardReaderConnector owner;

	ReconnectClickListener(CardReaderConnector owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.showDeviceList();
	}
}
