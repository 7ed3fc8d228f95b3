/*
 * Implements every qpos StatusListener callback as a no-op. The owner reference is stored but
 * never read here.
 */
package com.dallanex.upay.swipe;

import zenmeza.qpos.Controller.StatusListener;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

class EmptyStatusListener implements StatusListener {
	final CardReaderConnector owner;

	EmptyStatusListener(CardReaderConnector owner) {
		this.owner = owner;
	}

	public void LocalBTNameChanged(String arg0) {
	}

	public void RemoteBTDevice(DeviceBean arg0) {
	}

	public void onCommTimeConsuming(long arg0) {
	}

	public void onConnTimeConsuming(long arg0) {
	}

	public void onPlug(boolean arg0) {
	}

	public void onReceiveData(String arg0) {
	}

	public void onSendData(String arg0) {
	}

	/**
	 * Status codes are dropped too, so no status change reaches the owner through this listener.
	 */
	public void onStatus(int arg0) {
	}
}
