/*
 * 替身说明：代替 itron SDK 的 com.itron.cswiper4.CSwiperStateChangedListener（不带键盘音频刷卡器的状态回调），本工程自写。
 * 回调都在主线程。
 */
package com.itron.cswiper4;

/**
 * 不带密码键盘的音频刷卡器状态回调
 */
public interface CSwiperStateChangedListener {
	void EmvOperationWaitiing();

	void onCardSwipeDetected();

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate,
			String cardHolderName, String mac, int track1Status, byte[] encDataForCbc, byte[] encDataForEcb);

	void onDecodeError(DecodeResult result);

	void onDecodingStart();

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onError(int code, String msg);

	void onICResponse(int iCReset, byte[] powerOnData, byte[] data);

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();

	void onWaitingForCardSwipe();

	void onWaitingForDevice();
}
