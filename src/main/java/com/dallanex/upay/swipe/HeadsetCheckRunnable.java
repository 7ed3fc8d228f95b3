/*
 * Background step of the headset-jack reader check. It resets the stop flag, builds a SwipeCmd
 * wired to a HeadsetCmdCallback, stores it on the receiver, initialises it with the receiver's key
 * and asks whether a device is present. Results arrive through the callback.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

class HeadsetCheckRunnable implements Runnable {
	final HeadsetPlugReceiver receiver;

	HeadsetCheckRunnable(HeadsetPlugReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		receiver.isStopCheck = false;
		HeadsetCmdCallback headsetCmdCallback = new HeadsetCmdCallback(receiver);
		// 拔出耳机或来电时别的线程会把swipeCmd置空，这里只用本线程建的对象
		SwipeCmd swipeCmd = new SwipeCmd(receiver.context,
				headsetCmdCallback);
		receiver.swipeCmd = swipeCmd;
		swipeCmd.cmdctrl.Init(receiver.initKey);
		try {
			// An exception here is logged and printed, and no failure is reported.
			swipeCmd.getCmdCtrl().isDevicePresent();
		} catch (Exception e) {
			UmpLog.i("点付宝空指针");
			e.printStackTrace();
		}

	}

}
