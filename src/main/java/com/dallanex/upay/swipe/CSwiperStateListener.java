/*
 * Maps CSwiper callbacks onto the owner's result code. Unplugging posts -2. Decode errors, errors,
 * no device, timeout and waiting-for-device post -1. The swipe, decode and IC callbacks do
 * nothing, since KsnFetchThread reads the KSN directly.
 */
package com.dallanex.upay.swipe;

import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;

class CSwiperStateListener implements CSwiperStateChangedListener {
	final CSwiperDeviceCheck owner;

	CSwiperStateListener(CSwiperDeviceCheck owner) {
		this.owner = owner;
	}

	@Override
	public void EmvOperationWaitiing() {
	}

	@Override
	public void onCardSwipeDetected() {
	}

	@Override
	public void onDecodeCompleted(String arg0, String arg1, String arg2,
			int arg3, int arg4, int arg5, String arg6, String arg7,
			String arg8, String arg9, String arg10, String arg11, int arg12,
			byte[] arg13, byte[] arg14) {
	}

	@Override
	public void onDecodeError(DecodeResult arg0) {
		owner.postResult(-1);
	}

	@Override
	public void onDecodingStart() {
	}

	@Override
	public void onDevicePlugged() {
	}

	@Override
	public void onDeviceUnplugged() {
		owner.postResult(-2);
	}

	@Override
	public void onError(int arg0, String arg1) {
		owner.postResult(-1);
	}

	@Override
	public void onICResponse(int arg0, byte[] arg1, byte[] arg2) {
	}

	@Override
	public void onInterrupted() {
	}

	@Override
	public void onNoDeviceDetected() {
		owner.postResult(-1);
	}

	@Override
	public void onTimeout() {
		owner.postResult(-1);
	}

	@Override
	public void onWaitingForCardSwipe() {
	}

	@Override
	public void onWaitingForDevice() {
		owner.postResult(-1);
	}
}
