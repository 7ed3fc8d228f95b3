/*
 * Handles the first check, which runs when the saved last device is 2. Result 2 finishes through
 * the selector. Any other code starts a SwipeCmdDeviceCheck whose result goes through
 * FirstRoundFallbackListener. Nothing happens once the selector is exiting.
 */
package com.dallanex.upay.swipe;

import android.os.SystemClock;

import com.dallanex.upay.util.UmpLog;

class FirstRoundListener implements DevicePresentListener {
	final SwipeDeviceSelector owner;
	final boolean macRequired;

	FirstRoundListener(SwipeDeviceSelector owner,
			boolean macRequired) {
		this.owner = owner;
		this.macRequired = macRequired;
	}

	@Override
	public void onDevicePresent(int resultCode, String terminalId,
			BindRequestData pendingData) {
		SystemClock.elapsedRealtime();
		if (owner.exiting) {
			UmpLog.i("退出检测则不再继续轮训" + resultCode);
		} else {
			if (resultCode != 2) {
				SwipeCmdDeviceCheck swipeCmdDeviceCheck = new SwipeCmdDeviceCheck(
						new FirstRoundFallbackListener(this), owner.activity);
				// activeRound is replaced before the new check gets its MAC flag, so
				// SwipeDeviceSelector.release reaches this round.
				owner.activeRound = swipeCmdDeviceCheck;
				owner.connected = true;
				swipeCmdDeviceCheck.setMacRequired(macRequired);
			} else {
				owner.detectedTerminalId = terminalId;
				owner.onDeviceConnected(resultCode, terminalId, pendingData);
			}
		}
	}
}
