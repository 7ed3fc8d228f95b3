package com.dallanex.upay.swipe;

import android.os.SystemClock;

import com.dallanex.upay.util.UmpLog;

class FirstRoundListener implements DevicePresentListener {
	final SwipeDeviceSelector this0;
	final boolean forceRetry;

	FirstRoundListener(SwipeDeviceSelector paramQPayDeviceHelper,
			boolean paramBoolean) {
		this0 = paramQPayDeviceHelper;
		this.forceRetry = paramBoolean;
	}

	@Override
	public void onDevicePresent(int resultCode, String terminalId,
			BindRequestData pendingData) {
		SystemClock.elapsedRealtime();
		// Once the selector is releasing, results are dropped and no fallback starts.
		if (this0.exiting) {
			UmpLog.i("退出检测则不再继续轮训" + resultCode);
		} else {
			// The CSwiper round accepts only code 2. Any other code starts the SwipeCmd check, and
			// that result is final.
			if (resultCode != 2) {
				SwipeCmdDeviceCheck swipeCmdDeviceCheck = new SwipeCmdDeviceCheck(
						new FirstRoundFallbackListener(this), this0.activity);
				this0.activeRound = swipeCmdDeviceCheck;
				this0.connected = true;
				swipeCmdDeviceCheck.setMacRequired(forceRetry);
			} else {
				this0.deviceAddress = terminalId;
				this0.onDeviceConnected(resultCode, terminalId, pendingData);
			}
		}
	}
}
