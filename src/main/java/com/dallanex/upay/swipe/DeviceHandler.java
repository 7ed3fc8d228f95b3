/*
 * Delivers the first posted result code, with the owner's terminalId and pendingResult, to the
 * owner's listener on the handler's thread.
 */
package com.dallanex.upay.swipe;

import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.util.UmpLog;

class DeviceHandler extends Handler {
	final SwipeDeviceBase owner;

	DeviceHandler(SwipeDeviceBase owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (owner.callback != null) {
			// The owner is released before the listener runs, and clearing callback afterwards
			// makes later posts only log.
			owner.release();
			owner.callback.onDevicePresent(msg.what,
					owner.terminalId, owner.pendingResult);
			owner.callback = null;
		} else {
			UmpLog.i("已经处理过，多次回调不再处理");
		}
	}
}
