/*
 * Passes the result of the fallback check started by FirstRoundListener to the selector. It
 * records the terminal id first and sends every code, success or not, to onDeviceConnected.
 */
package com.dallanex.upay.swipe;

class FirstRoundFallbackListener implements DevicePresentListener {
	final FirstRoundListener owner;

	FirstRoundFallbackListener(FirstRoundListener owner) {
		this.owner = owner;
	}

	@Override
	public void onDevicePresent(int resultCode, String terminalId,
			BindRequestData pendingData) {
		owner.owner.detectedTerminalId = terminalId;
		owner.owner.onDeviceConnected(resultCode, terminalId, pendingData);
	}
}
