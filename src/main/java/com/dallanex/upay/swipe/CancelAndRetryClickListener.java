/*
 * Cancels the dialog and asks the owner to connect or choose a device again, passing true where
 * FailClickListener passes false.
 */
package com.dallanex.upay.swipe;

import android.content.DialogInterface;

class CancelAndRetryClickListener implements DialogInterface.OnClickListener {
	final CardReaderConnector owner;

	CancelAndRetryClickListener(CardReaderConnector owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.connectOrChooseDevice(true);
	}
}
