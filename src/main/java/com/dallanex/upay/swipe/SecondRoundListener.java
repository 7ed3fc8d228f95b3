package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

 class SecondRoundListener implements DevicePresentListener {
	final SwipeDeviceSelector this0;
	final boolean forceRetry;

	SecondRoundListener(SwipeDeviceSelector paramQPayDeviceHelper,
			boolean paramBoolean) {
		this0 = paramQPayDeviceHelper;
		this.forceRetry = paramBoolean;
	}

	@Override
	public void onDevicePresent(int resultCode, String terminalId,
			BindRequestData pendingData) {
		if (this0.exiting == true) {
			UmpLog.i("退出检测则不再继续轮训" + resultCode);
		} else {
			// The SwipeCmd round accepts only code 1. Any other code starts the CSwiper check, and
			// that result is final.
			if (resultCode != 1) {
				CSwiperDeviceCheck cSwiperDeviceCheck = new CSwiperDeviceCheck(
						new SecondRoundFallbackListener(this), this0.activity);
				this0.activeRound = cSwiperDeviceCheck;
				this0.connected = true;
				cSwiperDeviceCheck.setMacRequired(forceRetry);
			} else {
				this0.onDeviceConnected(resultCode, terminalId, pendingData);
			}
		}
	}
}
