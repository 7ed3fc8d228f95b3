/*
 * Opens the SwipeCmd reader on a background thread. It posts -2 if no device is present; otherwise
 * it asks for the terminal id.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

class SwipeCmdInitRunnable implements Runnable {
	final SwipeCmdDeviceCheck owner;

	SwipeCmdInitRunnable(SwipeCmdDeviceCheck owner) {
		this.owner = owner;
	}

	public void run() {
		SwipeCmdCallback callback = new SwipeCmdCallback(owner);
		// Holding the owner's lock means release either runs first, so nothing opens, or runs
		// after swipeCmd exists and can exit it.
		synchronized (owner) {
			if (owner.released) {
				return;
			}
			owner.swipeCmd = new SwipeCmd(owner.activity, callback);
			owner.swipeCmd.cmdctrl.Init(owner.key);
		}
		// An exception from the presence check or the request is logged, and no result is posted.
		try {
			if (!owner.swipeCmd.getCmdCtrl().isDevicePresent()) {
				owner.postResult(-2);
			} else {
				owner.swipeCmd.getTerID();
			}
		} catch (Exception e) {
			UmpLog.i("点付宝空指针");
			e.printStackTrace();
		}
	}
}
