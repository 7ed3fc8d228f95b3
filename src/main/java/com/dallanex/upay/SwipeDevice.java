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
	 * Hands the bind request's MAC to onGetMacDo ("" from a reader that computes none). showAmount
	 * is not used by the readers.
	 */
	void requestBindMac(boolean showAmount);

	void swipeForPayment(byte[] amount);

	void detectDevice();

	void swipeForCardNo(byte[] amount);

	void requestQueryMac();

	void readTerminalId();
}
