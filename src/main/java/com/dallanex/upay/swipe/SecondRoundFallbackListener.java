package com.dallanex.upay.swipe;

class SecondRoundFallbackListener implements DevicePresentListener {
	final SecondRoundListener this0;

	SecondRoundFallbackListener(SecondRoundListener paramSecondRoundListener) {
		this0 = paramSecondRoundListener;
	}

	@Override
	public void onDevicePresent(int resultCode, String terminalId,
			BindRequestData pendingData) {
		// Forwards the final fallback result unchanged, failures included.
		this0.this0.onDeviceConnected(resultCode, terminalId, pendingData);
	}
}
