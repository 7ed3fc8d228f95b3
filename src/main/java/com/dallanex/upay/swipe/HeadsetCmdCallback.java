/*
 * Handles the headset-jack reader check started by HeadsetCheckRunnable. A present device leads to
 * a terminal id request. onGetTerlId saves the id, gathers rpid and location, builds the MAC
 * string and asks the reader for a MAC. onGetMac then posts all four values as CHECK_MAC and
 * releases the reader. The CRC, connect, timeout and empty-id failures call deviceCheckFaileDo
 * only while the receiver's isErrorShow is false.
 */
package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

class HeadsetCmdCallback implements SwipeCommandListener {
	final HeadsetPlugReceiver receiver;
	/**
	 * rpid, location and terminalId carry values from onGetTerlId to onGetMac. rpid and location
	 * stay null if swipeCmd was gone when the id arrived.
	 */
	private String rpid;
	private String location;
	private String terminalId;

	HeadsetCmdCallback(HeadsetPlugReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void OnCheckCRCErr() {
		UmpLog.i("双向校验失败，请插入U刷专用刷卡器");

		// Setting isErrorShow right after the first failure stops later errors from running the
		// failure handling again.
		if (!receiver.isErrorShow) {
			receiver.deviceCheckFaileDo();
			receiver.isErrorShow = true;
		}

	}

	@Override
	public void OnConnectErr() {
		UmpLog.i("抱歉，连接设备失败,请检查后重试");
		if (!receiver.isErrorShow) {
			receiver.deviceCheckFaileDo();
			receiver.isErrorShow = true;
		}

	}

	@Override
	public void OnDevicePlug() {
	}

	@Override
	public void OnDevicePresent() {
		// When the receiver's swipeCmd is null, no terminal id is requested and this check posts
		// nothing further.
		if (receiver.swipeCmd != null) {
			receiver.swipeCmd.getTerID();
		}
	}

	@Override
	public void OnDeviceUnPlug() {
	}

	@Override
	public void OnDeviceUnPresent() {
	}

	@Override
	public void OnKeyError() {
	}

	@Override
	public void OnNoAck() {
	}

	@Override
	public void OnPrinting() {
	}

	@Override
	public void OnTimeout() {
		UmpLog.i("抱歉，连接设备超时");
		if (!receiver.isErrorShow) {
			receiver.deviceCheckFaileDo();
			receiver.isErrorShow = true;
		}

	}

	@Override
	public void OnWaitingOper() {
	}

	@Override
	public void OnWaitingPin() {
	}

	@Override
	public void OnWaitingcard() {
	}

	@Override
	public void onError(int arg0, String arg1) {
	}

	@Override
	public void onGetCardNo(String arg0) {
	}

	@Override
	public void onGetEnTrack(String arg0) {
	}

	@Override
	public void onGetKsn(String arg0) {
	}

	/**
	 * Posts message CHECK_MAC with the MAC and the saved location, terminal id and rpid, then releases
	 * the reader.
	 */
	@Override
	public void onGetMac(String mac) {
		MacBean macBean = new MacBean(location, terminalId, rpid, mac);
		receiver.sendMessage(HeadsetPlugReceiver.CHECK_MAC, macBean);
		receiver.releaseDevice();
	}

	@Override
	public void onGetPSAMPIN(String arg0) {
	}

	@Override
	public void onGetTerlId(String terminalId, String merchantId) {
		this.terminalId = terminalId;
		UmpLog.i("双向校验设备号:" + this.terminalId + "设备商户号：" + merchantId);
		// An empty or null id ends the check as a failure, and no MAC is requested.
		if (TextUtils.isEmpty(this.terminalId)) {
			UmpLog.e("HeadsetPlugReceiver", "设备终端号获取失败");
			if (!receiver.isErrorShow) {
				receiver.deviceCheckFaileDo();
				receiver.isErrorShow = true;
			}
		} else {
			// The MAC is requested only while swipeCmd exists. Otherwise nothing is posted.
			if (receiver.swipeCmd != null) {
				// 获取发起刷卡请求的rpid
				rpid = GlobalUtil.getPostRpid();
				// 获取手机定位信息
				location = ((UmpAppliction) receiver.context
						.getApplicationContext()).getFormatLocation();
				// The amount and PIN slots of the MAC string are empty here.
				// 生成请求硬件计算mac的串
				String macString = SwipeCmd.getMacString("", location,
						rpid, this.terminalId, "");
				UmpLog.i("请求计算mac串" + macString);
				// swipeCmd is read again just before the request, since another thread may have
				// cleared it while the string was built.
				if (receiver.swipeCmd != null) {
					receiver.swipeCmd.getMac(KeyUpdateUtil
							.getMacPreByte(macString));
				}
			}
			UmpLog.e("HeadsetPlugReceiver", "ksn:" + this.terminalId);
		}
	}

	@Override
	public void onICWaitingOper() {

	}

	@Override
	public void onWaitingOper() {
	}
}
