/*
 * Turns status codes from the reader into failures for the owning connector and ignores every
 * other callback.
 */
package com.dallanex.upay.swipe;

import zenmeza.qpos.Controller.StatusListener;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

	class BtDetectStatusListener implements StatusListener {
		final BluetoothDeviceConnector owner;

		BtDetectStatusListener(
				BluetoothDeviceConnector owner) {
			this.owner = owner;
		}

		@Override
		public void LocalBTNameChanged(String name) {
		}

		@Override
		public void RemoteBTDevice(DeviceBean device) {
		}

		@Override
		public void onCommTimeConsuming(long time) {
		}

		@Override
		public void onConnTimeConsuming(long time) {
		}

		@Override
		public void onPlug(boolean plugged) {
		}

		@Override
		public void onReceiveData(String data) {
		}

		@Override
		public void onSendData(String data) {
		}

		@Override
		public void onStatus(int status) {
			// Codes 7936 to 7944 and 8192 to 8196 do nothing. 7682 and every code not listed post
			// -1, and only the first posted result reaches the listener through DeviceHandler.
			switch (status) {
			case 7682:
			default:
				owner.postResult(-1);
				break;
			case 7936:
			case 7937:
			case 7938:
			case 7939:
			case 7940:
			case 7941:
			case 7942:
			case 7943:
			case 7944:
			case 8192:
			case 8193:
			case 8194:
			case 8195:
			case 8196:
				break;
			}
		}
	}
