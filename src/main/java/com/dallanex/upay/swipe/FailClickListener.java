/*
 * Click listener that returns to connect-or-choose with false and leaves the dialog to close on
 * its own.
 */
package com.dallanex.upay.swipe;

import android.content.DialogInterface;

class FailClickListener implements DialogInterface.OnClickListener {
	final CardReaderConnector owner;

	FailClickListener(CardReaderConnector owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.connectOrChooseDevice(false);
	}
}
