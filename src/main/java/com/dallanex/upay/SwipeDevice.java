package com.dallanex.upay;

import com.dallanex.upay.swipe.DeviceKeyUpdater;
import com.dallanex.upay.swipe.KeyUpdateCallback;

/**
 * 刷卡设备接口
 */
public interface SwipeDevice {

	/**
	 * 开启一次刷卡会话
	 * 
	 * @param activity
	 * @param c
	 */
	DeviceKeyUpdater startSession(SwipeBaseActivity activity, KeyUpdateCallback c);

	/**
	 * 结束一次刷卡会话
	 */
	void stopSession();

	/**
	 * Controls whether the trade asks for a PIN. Listeners call stopSession before finishing the
	 * activity.
	 */
	void setPinEntry(boolean isNeedPin);

	void sendCommand(byte[] data);

	void readResponse();

	void writeData(byte[] data);

	void queryStatus();

	void release();
}
