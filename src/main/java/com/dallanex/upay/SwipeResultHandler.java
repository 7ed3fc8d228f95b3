/*
 * Turns a swipe result into activity callbacks. Null means connection failure, and a cancel flag
 * reports a user cancel. Otherwise it delivers the encrypted track (magnetic first, else IC track
 * 2) and, when present, IC field 55 with the serial number. It then stores the PIN on the activity
 * and in dataBack, and starts the async MAC request with it.
 */
package com.dallanex.upay;

import android.text.TextUtils;

import com.dallanex.upay.data.ZFTSwipeResult;
import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

class SwipeResultHandler implements UIThreadOperator {

	SwipeResultHandler(PosSwipeDevice dev, String cardMode) {
		owner = dev;
		mode = cardMode;
	}

	public void handleResult(ZFTSwipeResult result) {
		if (null == result) {
			owner.activity.onConnectFailedDo();
			return;
		}
		if (result.isCancelOp) {
			owner.activity.onUswipeFailedDo("用户取消了本次操作");
		} else {
			String enTrack = result.encTrack;// 磁道数据
			String icEncTrack2 = result.icEncTrack2;
			if (TextUtils.isEmpty(enTrack) && TextUtils.isEmpty(icEncTrack2)) {
				UmpLog.i("获取磁道信息失败!");
				owner.activity.onUswipeFailedDo("操作失败，请重试！");
				// Even on failure, processing continues to the EMV, PIN and MAC steps below.
				owner.activity.onGetEnTrackDo(null);
			} else {
				UmpLog.i("获取磁道信息成功！");
				String track = !TextUtils.isEmpty(enTrack) ? enTrack : icEncTrack2;
				owner.activity.onGetEnTrackDo(track);
			}
			String icCardData55 = result.icCardData55;
			if (!TextUtils.isEmpty(icCardData55)) {
				// 去掉55域数据末尾的8个字符
				final int index = icCardData55.length() - 8;
				icCardData55 = icCardData55.substring(0, index);
			}
			if (TextUtils.isEmpty(icCardData55)) {
				UmpLog.i("未获取到ic卡55域的信息!");
			}
			String icSerialNum = result.icSerialNum;
			if (TextUtils.isEmpty(icSerialNum)) {
				UmpLog.i("未获取到ic卡序列号！");
			}
			// EMV data is delivered only when both field 55 and the serial number are non-empty.
			if (!(TextUtils.isEmpty(icCardData55)) && !(TextUtils.isEmpty(icSerialNum))) {
				UmpLog.i("IC卡55域和IC卡序列号都有值！");
				UmpLog.i("IC卡序列号:" + icSerialNum);
				UmpLog.i("IC卡55转换后的数据:" + icCardData55);
				UmpLog.i("IC卡55转换后的数据的长度为:" + icCardData55.length());
				// Pads the serial number to three characters, e.g. "7" becomes "007" and "12"
				// becomes "012". Longer values pass unchanged.
				if (icSerialNum.length() == 1) {
					icSerialNum = "00" + icSerialNum;
				} else if (icSerialNum.length() == 2) {
					icSerialNum = "0" + icSerialNum;
				}
				owner.activity.onGetEmvData(icCardData55, icSerialNum);
			}
			String pin = result.pin;// 密码
			if (TextUtils.isEmpty(pin)) {
				UmpLog.i("未获取到密码！");
				// An empty PIN becomes "", so dataBack and requestMacAsync always get a non-null
				// value.
				pin = "";
				if ("1".equals(mode)) {
					UmpLog.i("当前是只刷卡模式，没有获得密码是正确的！");
				}
			}
			UmpLog.i("输入的密码是：" + (TextUtils.isEmpty(pin) ? "" : "******"));
			owner.activity.cardPin = pin;
			owner.activity.dataBack.putExtra("pin", owner.activity.cardPin);
			owner.requestMacAsync(pin);
		}
	}

	@Override
	public void runAfter(Object resultObj) {
		ZFTSwipeResult result = (ZFTSwipeResult) resultObj;
		handleResult(result);
	}

	final PosSwipeDevice owner;
	final String mode;
}
