/*
 * Sends the result of the CSwiperDeviceCheck started by SecondRoundListener straight to the
 * selector's onDeviceConnected, whatever the code, without storing the terminal id.
 */
package com.dallanex.upay.swipe;

class SecondRoundFallbackListener implements DevicePresentListener {
	final SecondRoundListener owner;

	SecondRoundFallbackListener(SecondRoundListener owner) {
		this.owner = owner;
	}

	@Override
	public void onDevicePresent(int resultCode, String terminalId,
			BindRequestData pendingData) {
		owner.owner.onDeviceConnected(resultCode, terminalId, pendingData);
	}
}
