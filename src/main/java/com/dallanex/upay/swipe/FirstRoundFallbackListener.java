package com.dallanex.upay.swipe;

class FirstRoundFallbackListener implements DevicePresentListener {
	final FirstRoundListener this0;

	FirstRoundFallbackListener(FirstRoundListener paramFirstRoundListener) {
		this0 = paramFirstRoundListener;
	}

	@Override
	public void onDevicePresent(int resultCode, String terminalId,
			BindRequestData pendingData) {
		// Forwards the fallback result unchanged, failures included, which ends the detection.
		this0.this0.deviceAddress = terminalId;
		this0.this0.onDeviceConnected(resultCode, terminalId, pendingData);
	}
}
