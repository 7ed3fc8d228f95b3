package com.dallanex.upay.swipe;

import zenmeza.qpos.Controller.StatusListener;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

	class BtStatusListener2 implements StatusListener {
		final BluetoothDeviceConnector this0;

		BtStatusListener2(
				BluetoothDeviceConnector paramBluetoothDeviceConnector) {
			this0 = paramBluetoothDeviceConnector;
		}

		@Override
		public void LocalBTNameChanged(String paramString) {
		}

		@Override
		public void RemoteBTDevice(DeviceBean paramDeviceBean) {
		}

		@Override
		public void onCommTimeConsuming(long paramLong) {
		}

		@Override
		public void onConnTimeConsuming(long paramLong) {
		}

		@Override
		public void onPlug(boolean paramBoolean) {
		}

		@Override
		public void onReceiveData(String paramString) {
		}

		@Override
		public void onSendData(String paramString) {
		}

		/**
		 * Statuses in the second group are ignored. Every other status, 7682 included, ends
		 * detection with -1.
		 */
		@Override
		public void onStatus(int paramInt) {
			switch (paramInt) {
			// 7682 shares the default branch, so it behaves exactly like an unlisted status.
			case 7682:
			default:
				this0.postResult(-1);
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
