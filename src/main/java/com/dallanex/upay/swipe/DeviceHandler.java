package com.dallanex.upay.swipe;

import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.util.UmpLog;

class DeviceHandler extends Handler {
	final SwipeDeviceBase this0;

	DeviceHandler(SwipeDeviceBase paramConnectorBase) {
		this0 = paramConnectorBase;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
		// callback is cleared after the first delivery, so later messages are dropped. release()
		// runs before the listener is told.
		if (this0.callback != null) {
			this0.release();
			this0.callback.onDevicePresent(paramMessage.what,
					this0.terminalId, this0.pendingResult);
			this0.callback = null;
		} else {
			UmpLog.i("已经处理过，多次回调不再处理");
		}
	}
}
