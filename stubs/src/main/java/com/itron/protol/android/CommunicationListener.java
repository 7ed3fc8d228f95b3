/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.CommunicationListener（蓝牙刷卡器的通讯回调），本工程自写。
 */
package com.itron.protol.android;

/**
 * 蓝牙刷卡器通讯过程回调
 */
public interface CommunicationListener {
	void onError(int code, String msg);

	void onShowMessage(String msg);

	void onTimeout();

	void onWaitingOper();

	void onICWaitingOper();

	void onWaitingPin();

	void onWaitingcard();
}
