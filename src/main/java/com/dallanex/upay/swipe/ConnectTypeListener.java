package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

class ConnectTypeListener implements SwipeResultCallback {
		final SwipeDeviceBase owner;
		final boolean macRequired;

		ConnectTypeListener(SwipeDeviceBase owner,
				boolean macRequired) {
			this.owner = owner;
			this.macRequired = macRequired;
		}

		@Override
		public void onResult(int resultCode) {
			// 3 takes the Bluetooth path and 1 or 2 the audio path, both with the caller's flag
			// (whether a bind MAC is wanted). Any other code reports -1 with an empty terminal id.
			if (resultCode == 3) {
				UmpLog.i("上一次使用类型为蓝牙");
				owner.connectBluetooth(this.macRequired);
			} else if ((resultCode == 1) || (resultCode == 2)) {
				UmpLog.i("上一次使用类型为音频");
				owner.connected = false;
				owner.connectByLastDevice(this.macRequired);
			} else {
				UmpLog.i("用户未选择设备类型");
				owner.callback.onDevicePresent(-1, "", null);
			}
		}
	}
