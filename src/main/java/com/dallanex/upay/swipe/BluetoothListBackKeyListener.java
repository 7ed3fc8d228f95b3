/*
 * Handles the back key on the Bluetooth device list dialog by cancelling the dialog, closing the
 * owner's connector and restarting device choice with false.
 */
package com.dallanex.upay.swipe;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dallanex.upay.util.UmpLog;

class BluetoothListBackKeyListener implements DialogInterface.OnKeyListener {
    final CardReaderConnector owner;

    BluetoothListBackKeyListener(CardReaderConnector owner) {
	this.owner = owner;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	// Only ACTION_DOWN runs these steps, so one press does not also run them on key-up.
	if ((keyCode == KeyEvent.KEYCODE_BACK)
		&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
	    UmpLog.e("蓝牙列表的对话框的返回键被点击了……");
	    dialog.cancel();
	    owner.connector.close();
	    owner.connectOrChooseDevice(false);
	}
	// Returning false leaves the event unconsumed, so the dialog's default key handling still
	// runs.
	return false;
    }
}
