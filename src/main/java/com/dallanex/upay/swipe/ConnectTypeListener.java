package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

class ConnectTypeListener implements SwipeResultCallback {
		final SwipeDeviceBase this0;
		final boolean forceRetry;

		ConnectTypeListener(SwipeDeviceBase paramConnectorBase,
				boolean paramBoolean) {
			this0 = paramConnectorBase;
			this.forceRetry = paramBoolean;
		}

		@Override
		public void onResult(int resultCode) {
			// 3 takes the Bluetooth path and 1 or 2 the audio path, both with the caller's flag
			// (whether a bind MAC is wanted). Any other code reports -1 with an empty terminal id.
			if (resultCode == 3) {
				UmpLog.i("上一次使用类型为蓝牙");
				this0.connectBluetooth(this.forceRetry);
			} else if ((resultCode == 1) || (resultCode == 2)) {
				UmpLog.i("上一次使用类型为音频");
				this0.connected = false;
				this0.connectByLastDevice(this.forceRetry);
			} else {
				UmpLog.i("用户未选择设备类型");
				this0.callback.onDevicePresent(-1, "", null);
			}
		}
	}
