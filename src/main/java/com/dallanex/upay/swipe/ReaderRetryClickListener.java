/*
 * Cancels the dialog and reports 1 to the owner's listener. It then saves a PaymentResult of 1
 * with empty strings as the last used device.
 */
package com.dallanex.upay.swipe;

import android.content.DialogInterface;

class ReaderRetryClickListener implements DialogInterface.OnClickListener {
    final CardReaderConnector owner;

    ReaderRetryClickListener(CardReaderConnector owner) {
	this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
	owner.listener.onResult(1);
	CardReaderConnector.saveLastUseDevice(owner.activity, new PaymentResult(
		1, "", ""));
    }
}
