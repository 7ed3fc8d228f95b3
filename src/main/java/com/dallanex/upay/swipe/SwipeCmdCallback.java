/*
 * Handles the SwipeCmd check after SwipeCmdInitRunnable requests the terminal id. If no MAC is
 * required, onGetTerlId finishes with result 1 and the id. Otherwise it saves rpid and location,
 * builds the MAC string and requests a MAC, and onGetMac finishes with a BindRequestData. Unplug
 * and not-present post -2. CRC errors, connect errors, timeouts, an empty id and a null MAC post
 * -1.
 */
package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

class SwipeCmdCallback implements SwipeCommandListener {
	final SwipeCmdDeviceCheck owner;
	/**
	 * rpid and location are set only on the MAC path in onGetTerlId, and only onGetMac reads them.
	 */
	private String rpid;
	private String location;
	private String terminalId;

	SwipeCmdCallback(SwipeCmdDeviceCheck owner) {
		this.owner = owner;
	}

	@Override
	public void OnCheckCRCErr() {
		UmpLog.i("OnCheckCRCErr");
		owner.postResult(-1);
	}

	@Override
	public void OnConnectErr() {
		// Connect errors are reported only while owner.swipeCmd is set; otherwise they are
		// dropped.
		if (owner.swipeCmd != null) {
			UmpLog.i("OnConnectErr");
			owner.postResult(-1);
		}
	}

	@Override
	public void OnDevicePlug() {
	}

	@Override
	public void OnDevicePresent() {
	}

	@Override
	public void OnDeviceUnPlug() {
		UmpLog.i("OnDeviceUnPlug");
		owner.postResult(-2);
	}

	@Override
	public void OnDeviceUnPresent() {
		UmpLog.i("OnDeviceUnPresent");
		owner.postResult(-2);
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
		// A timeout is likewise ignored when owner.swipeCmd is null.
		if (owner.swipeCmd != null) {
			UmpLog.i("OnTimeout");
			owner.postResult(-1);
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
	 * Arrives after onGetTerlId has requested the MAC. A null MAC fails with -1; otherwise it sends
	 * the saved location, terminal id and rpid along with the MAC.
	 */
	@Override
	public void onGetMac(String mac) {
		if (mac == null) {
			owner.postResult(-1);
			return;
		}
		BindRequestData result = new BindRequestData(this.location,
				this.terminalId, this.rpid, mac);
		owner.finishWithResult(1, this.terminalId, result);
	}

	@Override
	public void onGetPSAMPIN(String arg0) {
	}

	@Override
	public void onGetTerlId(String terminalId, String merchantId) {
		this.terminalId = terminalId;
		if (!TextUtils.isEmpty(terminalId)) {
			UmpLog.i("onGetTerlId:" + terminalId);
			if (!owner.macRequired) {
				owner.finishWithResult(1, terminalId, null);
			} else if (owner.swipeCmd != null) {
				rpid = GlobalUtil.getPostRpid();
				location = ((UmpAppliction) owner.activity
						.getApplicationContext()).getFormatLocation();
				// The amount and PIN slots of the MAC string are passed empty.
				String macString = SwipeCmd.getMacString("",
						location, rpid, terminalId, "");
				UmpLog.i("onGetTerlId请求计算mac串" + macString);
				if (owner.swipeCmd != null) {
					owner.swipeCmd.getMac(KeyUpdateUtil.getMacPreByte(macString));
				}
			}
		} else {
			// An empty or null terminal id ends the check with -1 before any MAC work.
			UmpLog.i("onGetTerlId");
			owner.postResult(-1);
		}
	}

	@Override
	public void onICWaitingOper() {
	}

	@Override
	public void onWaitingOper() {
	}
}
