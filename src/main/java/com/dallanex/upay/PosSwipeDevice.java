/*
 * Serves SwipeChoseActivity as a ResultCallback over a POSManage card reader. Swipes run in a
 * SwipeTask whose SwipeResultHandler receives the outcome, MAC requests in a MacCalcTask with a
 * MacResultHandler, and binding MACs in a MacCalcRunnable on a plain thread, while terminal-ID
 * reads and device detection run on the caller's thread. Card mode strings are "0" for payment and
 * "1" for card number, the reverse of BleSwipeDevice's read modes.
 */
package com.dallanex.upay;

import android.content.Context;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.dallanex.upay.swipe.DeviceKeyUpdater;
import com.dallanex.upay.swipe.KeyUpdateCallback;
import com.dallanex.upay.swipe.PosKeyController;
import com.dallanex.upay.swipe.SwipeCmd;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.view.CardFlushView;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.Controller.StatusListener;

public class PosSwipeDevice implements ResultCallback {

	SwipeChoseActivity activity;
	POSManage posManage;
	/**
	 * Its handlers do nothing; it only gives setListener an object.
	 */
	private StatusListener statusListener = new EmptyPosStatusListener(this);

	public PosSwipeDevice(SwipeChoseActivity activity) {
		this.activity = activity;
		posManage = POSManage.getInstance(177);
		// getInstance may return null; then only a log line is written and no listener is
		// registered.
		if (posManage == null) {
			UmpLog.i("该手机可能不支持蓝牙设备");
		} else {
			posManage.setListener(activity.getApplicationContext(),
					statusListener);
		}
	}

	private void swipeAndReadPin(byte[] amount, String cardMode) {
		// The IC flag is forced true before the prompt, so the swipe/insert hint is always shown;
		// an amount of "0" is sent as empty.
		activity.isSupportIcDevice = true;
		showSwipePrompt();
		String amt = new String(amount);
		if ("0".equals(amt)) {
			amt = "";
		}
		SwipeResultHandler resultHandler = new SwipeResultHandler(this, cardMode);
		SwipeTask task = new SwipeTask(this,resultHandler);
		task.execute(new String[] { amt, cardMode });
	}

	/**
	 * Builds the MAC string as BleSwipeDevice.requestPinMac does, refreshing traceNo and location
	 * in the activity and dataBack, but computes it in a MacCalcTask whose MacResultHandler gets
	 * the result.
	 */
	void requestMacAsync(String pin) {
		activity.traceNo = GlobalUtil.getPostRpid();
		activity.location = ((UmpAppliction) activity.getApplicationContext())
				.getFormatLocation();
		activity.dataBack.putExtra("posLocation",
				activity.location);
		activity.dataBack.putExtra("traceNo",
				activity.traceNo);
		if ("0".equals(new String(activity.amount))) {
			activity.amount = "".getBytes();
		}
		String strmac = SwipeCmd.getMacString(
				new String(activity.amount), activity.location,
				activity.traceNo, activity.terlId, pin);
		UmpLog.i("请求计算mac串" + SwipeCmd.withoutPin(strmac, pin));
		MacResultHandler macHandler = new MacResultHandler(this);
		MacCalcTask task = new MacCalcTask(this,macHandler);
		task.execute(new String[] { strmac });

	}

	private void showSwipePrompt() {
		if (activity.isSupportIcDevice) {
			CardFlushView.STRING_HINTCARD = "请刷卡/插卡";
		}
		else {
			CardFlushView.STRING_HINTCARD = "请刷卡";
		}
		activity.updatePromptText(CardFlushView.STRING_HINTCARD);
		Vibrator vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 0, 100, 200, 300 };
		vibrator.vibrate(pattern, -1);
		Message msg = activity.messageHandler.obtainMessage();
		msg.what = 3;
		activity.messageHandler.sendMessage(msg);

	}

	/**
	 * 数据计算
	 * 
	 */
	public String calculateMac(String macData) {
		String ret = null;
		if (posManage.getMacData(macData) == 0) {
			String res = posManage.getMac();
			UmpLog.i("计算mac成功：" + res);
			ret = res;
		} else {
			UmpLog.i("计算mac失败!");
		}
		return ret;
	}

	@Override
	public DeviceKeyUpdater startSession(SwipeBaseActivity context,
			KeyUpdateCallback callback) {
		return new PosKeyController(context, posManage, callback);
	}

	@Override
	public void stopSession() {
	}


	@Override
	public void requestBindMac(boolean showAmount) {
		// Runs MacCalcRunnable on a new thread.
		new Thread(new MacCalcRunnable(this)).start();
	}

	@Override
	public void swipeForPayment(byte[] amount) {
		swipeAndReadPin(amount, "0");
	}


	@Override
	public void detectDevice() {
		activity.OnDevicePresentDo();

	}

	@Override
	public void swipeForCardNo(byte[] amount) {
		swipeAndReadPin(amount, "1");
	}

	@Override
	public void requestQueryMac() {
		requestMacAsync("");

	}


	/**
	 * 获取终端号
	 */
	@Override
	public void readTerminalId() {

		try {
			// Status 0 with a non-empty ID reports the Bluetooth device type and then the ID; any
			// other status, an empty ID or an exception reports a connection failure.
			int retTid = posManage.doGetTerminalID();
			if (retTid == 0) {
				UmpLog.i("支付通获取终端号成功!");
				String terminalIDTid = posManage.getTerminalIDTid();
				UmpLog.i("从刷卡器中获取的终端号：" + terminalIDTid);
				if (TextUtils.isEmpty(terminalIDTid)) {
					activity.onConnectFailedDo();
				} else {
					activity.deviceListener
							.onCheckResult(SwipeChoseActivity.DEVICE_TYPE_BLUETOOTH);
					activity.onGetTerIdDo(terminalIDTid, "");
				}

			} else {
				UmpLog.i("支付通获取终端号状态码失败！");
				activity.onConnectFailedDo();
			}
		} catch (Exception e) {
			UmpLog.i("支付通获取终端号时通信失败！");
			activity.onConnectFailedDo();
		}
	}



}
