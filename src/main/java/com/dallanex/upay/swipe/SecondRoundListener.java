/*
 * Handles the first check, which runs when the saved last device is not 2. Result 1 finishes
 * through the selector. Any other code starts a CSwiperDeviceCheck reported through
 * SecondRoundFallbackListener. Nothing happens once the selector is exiting.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

 class SecondRoundListener implements DevicePresentListener {
	final SwipeDeviceSelector owner;
	final boolean macRequired;

	SecondRoundListener(SwipeDeviceSelector owner,
			boolean macRequired) {
		this.owner = owner;
		this.macRequired = macRequired;
	}

	@Override
	public void onDevicePresent(int resultCode, String terminalId,
			BindRequestData pendingData) {
		if (owner.exiting == true) {
			UmpLog.i("退出检测则不再继续轮训" + resultCode);
		} else {
			if (resultCode != 1) {
				CSwiperDeviceCheck cSwiperDeviceCheck = new CSwiperDeviceCheck(
						new SecondRoundFallbackListener(this), owner.activity);
				owner.activeRound = cSwiperDeviceCheck;
				owner.connected = true;
				cSwiperDeviceCheck.setMacRequired(macRequired);
			} else {
				owner.onDeviceConnected(resultCode, terminalId, pendingData);
			}
		}
	}
}
