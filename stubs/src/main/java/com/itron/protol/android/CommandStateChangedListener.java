/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.CommandStateChangedListener（带键盘音频刷卡器的状态回调），本工程自写。
 */
package com.itron.protol.android;

/**
 * 带密码键盘的音频刷卡器状态回调
 */
public interface CommandStateChangedListener {
	void OnCheckCRCErr();

	void OnConnectErr();

	void OnDevicePlug();

	void OnDevicePresent();

	void OnDeviceUnPlug();

	void OnDeviceUnPresent();

	void OnKeyError();

	void OnNoAck();

	void OnPrinting();

	void OnTimeout();

	void OnWaitingOper();

	void OnWaitingPin();

	void OnWaitingcard();

	void onError(int code, String msg);

	void onGetCardNo(String cardNo);

	void onGetKsn(String ksn);

	void onICWaitingOper();

	void onWaitingOper();
}
