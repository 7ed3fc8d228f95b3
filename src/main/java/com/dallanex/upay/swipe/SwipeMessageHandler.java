/*
 * Passes connection outcomes to the owner with the message's string. what 0 calls
 * onConnectSucceeded and what 1 calls onConnectFailed. Other codes only reach the base handler.
 */
package com.dallanex.upay.swipe;

import android.os.Handler;
import android.os.Message;

class SwipeMessageHandler extends Handler {
	final CardReaderConnector owner;

	SwipeMessageHandler(CardReaderConnector owner) {
		this.owner = owner;
	}

	public void handleMessage(Message message) {
		if (message.what == 0) {
			owner.onConnectSucceeded((String) message.obj);
		} else if (message.what == 1) {
			owner.onConnectFailed((String) message.obj);
		}
		super.handleMessage(message);
	}
}
